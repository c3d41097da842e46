package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIQuery;

import org.apache.commons.lang.StringUtils;

/**
 * Handle the Main Search Query in an alternative way, beside standard behaviour. This query enhancer
 * should be used if you just like to search in one field (which is specified in the property file,
 * see PROPERTY_FIELD_NAME).
 * 
 */
public class MainSearchWithFieldQueryEnhancer extends Controller implements ISHIQueryEnhancer {

    private static final ISHILogger LOGGER = ShiLoggerFactory
                    .getLogger(MainSearchWithFieldQueryEnhancer.class);

    private String name = MainSearchWithFieldQueryEnhancer.class.getSimpleName();

    private String PROPERTY_FIELD_NAME =
                    "com.seldetia.solrbrowser.control.mainsearchwithfieldenhancer.field.search";

    public MainSearchWithFieldQueryEnhancer() {}

    /**
     * The given name is ignored, so the default simple class name is kept.
     */
    public MainSearchWithFieldQueryEnhancer(String name) {
        // Empty on purpose!
    }

    @Override
    public void enhance(SHIQuery query) {

        String paramQuery = getParam("search");
        // A missing property gives "null:term" as the query.
        String fieldToSearch = super.getConfiguration().getString(PROPERTY_FIELD_NAME);

        if (StringUtils.isNotEmpty(paramQuery)) {
            // The raw search text is put after the field name unchanged, so terms with spaces only
            // bind the first one to the field.
            query.setQ(fieldToSearch + ":" + paramQuery);
        } else {
            // Here the search is null or empty, so q is cleared rather than set to match-all.
            query.setQ(paramQuery);
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(">> query: " + query.toString());
        }

    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

}
