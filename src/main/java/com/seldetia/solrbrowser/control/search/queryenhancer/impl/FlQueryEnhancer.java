/*
 * Sets the query's returned field list from a list configured under the inherited property prefix.
 * When the entry is missing or empty, the query's field list is left unchanged.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIQuery;

import java.util.List;

public class FlQueryEnhancer extends Controller implements ISHIQueryEnhancer {
    
    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(FlQueryEnhancer.class);
    private String name = "FlQueryEnhancer";
    
    public FlQueryEnhancer() {
        super();
    }
    
    @Override
    public void setName(String in) {
        this.name = in;
    }
    
    public FlQueryEnhancer(String name) {
        super();
        this.name = name;
    }
    
    @Override
    public void enhance(SHIQuery in) {
        List<String> fields = getConfiguration().getListEntry(propertyPrefix, PropertieEntry.SEARCH_ENHANCER_FIELDS);
        if (null != fields && fields.size() > 0) {
            String[] fieldsArray = new String[fields.size()];
            // toArray fills the presized array, so the field names keep their configured order.
            fieldsArray = fields.toArray(fieldsArray);
            in.setFields(fieldsArray);
        }
    }
    
    @Override
    public String getName() {
        return name;
    }
}
