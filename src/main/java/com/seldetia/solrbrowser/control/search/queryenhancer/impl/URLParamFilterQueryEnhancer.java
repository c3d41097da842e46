package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;

import org.apache.commons.lang.StringUtils;

/**
 * <p>
 * Sets a raw filter query taken from a URL parameter whose name is configured.
 * </p>
 */
public class URLParamFilterQueryEnhancer extends Controller implements ISHIQueryEnhancer
{

    /** The logger singleton. */
    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(URLParamFilterQueryEnhancer.class);

    /** The name of this particular enhancer. */
    private String name = "GeneralFilterQueryEnhancer";

    /** The configuration key holding the name of the URL parameter containing the filter query to apply. */
    private static final String URL_PARAMETER_NAME = "com.seldetia.solrbrowser.queryenhancer.impl.generalfilterqueryenhancer.parameter.name";
    
    /**
     * Empty constructor.
     */
    public URLParamFilterQueryEnhancer()
    {

    }

    /**
     * Another constructor.
     * 
     * @param name
     *            Name of this instance.
     */
    public URLParamFilterQueryEnhancer(String name)
    {
        this.name = name;
    }

    /**
     * Indirection through two names: the configuration names the URL parameter, and that parameter
     * carries the filter query. If either is empty, the query is left untouched.
     */
    @Override
    public void enhance(SHIQuery query)
    {
        String urlParameter = super.getConfiguration().getString(URL_PARAMETER_NAME);
        if (StringUtils.isNotEmpty(urlParameter))
        {
            String paramValue = this.getParam(urlParameter);

            if (!StringUtils.isEmpty(paramValue))
            {
                SHIFilterQueryContainer sfqc = new SHIFilterQueryContainer();
                // Field and value stay empty because the raw filter query string is used instead.
                SHIFilterQuery fq = new SHIFilterQuery("", "");
                fq.setRawFilterQuery(paramValue);
                sfqc.addFilterQueryEntry(fq);
                // Uses setFq, where the other enhancers here call addFq.
                query.setFq(sfqc);

                if (LOGGER.isDebugEnabled())
                {
                    LOGGER.debug(">> query: " + query.toString());
                }
            }
        }
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public void setName(String name)
    {
        this.name = name;
    }
}
