/*
 * Adds the raw value of one request parameter as a single filter query and defaults a blank q to
 * *:*. The name of that parameter is read from the FQ_PARAM_ENHANCER_PARAM property. The value is
 * passed on unescaped.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.util.entry.ConfigEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;

import org.apache.commons.lang.StringUtils;

/**
 * Enhances a {@link SHIQuery}.
 */
public class FQParamQueryEnhancer extends Controller implements ISHIQueryEnhancer
{

	private static final ISHILogger LOGGER            = ShiLoggerFactory.getLogger(MainSearchQueryEnhancer.class);
	private String                  name              = "MainSearchQueryEnhancer";

	/**
	 * Default constructor
	 */
	public FQParamQueryEnhancer()
	{
		// empty
	}

	/**
	 * Constructor with name of the query enhancer
	 * 
	 * @param name
	 *            name of this query enhancer
	 */
	public FQParamQueryEnhancer(String name)
	{
		this.name = name;
	}

	@Override
	public void enhance(SHIQuery query)
	{
		// An absent or empty parameter adds nothing; otherwise the whole value becomes one filter
		// query in its own container.
		String paramFilterQuery = getParam(getProperty(PropertieEntry.FQ_PARAM_ENHANCER_PARAM));
		if (StringUtils.isNotEmpty(paramFilterQuery))
		{
			query.addFq(new SHIFilterQueryContainer(new SHIFilterQuery(paramFilterQuery)));
		}

		// Runs whether or not a filter was added, so a null or whitespace-only q becomes *:*.
		if (StringUtils.isBlank(query.getQ()))
		{
			query.setQ("*:*");
		}
	}

	@Override
	public String getName()
	{
		return this.name;
	}

	@Override
	public void setName(String name)
	{
		this.name = name;
	}
}
