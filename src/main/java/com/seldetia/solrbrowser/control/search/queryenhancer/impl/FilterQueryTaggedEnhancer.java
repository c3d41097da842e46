/*
 * Adds one fixed filter query to the query, tagged with Solr's {!tag=...} local-parameter syntax.
 * The field and value are read from configuration in init, under keys that include the tag, and
 * the setters can override them. enhance adds the filter only when tag, field and value are all
 * non-empty. Otherwise it logs a warning and leaves the query as it is. The new OR container holds
 * the single entry and goes in through addFq.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryType;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import javax.annotation.PostConstruct;

public class FilterQueryTaggedEnhancer extends Controller implements ISHIQueryEnhancer {
    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(FilterQueryTaggedEnhancer.class);
    
    private String name = "FacetQueryEnhancer";
    private String field = "";
    private String fieldValue = "";
    private String tag = "";
    
    private static final String PROPERTY_IDENTIFIER = "com.seldetia.solrbrowser.control.enhancer.";
    
    public FilterQueryTaggedEnhancer() {
        super();
    }
    
    public FilterQueryTaggedEnhancer(String name) {
        super();
        this.name = name;
    }
    
    /**
     * The keys depend on the tag at the moment init runs. With the default empty tag they end in
     * "fq.general..field" and "fq.general..value", and both values fall back to "".
     */
    @PostConstruct
    public void init() {
        field = getConfiguration().getString(getWholePropertyPrefix() + "field", "");
        fieldValue = getConfiguration().getString(getWholePropertyPrefix() + "value", "");
    }
    
    @Override
    public void enhance(SHIQuery in) {
        if (StringUtil.isNullOrEmpty(tag) || StringUtil.isNullOrEmpty(field) || StringUtil.isNullOrEmpty(fieldValue)) {
            LOGGER.warn("enhance::FilterQueryTaggedEnhancer is in enhancer chain but not configured properly; enhancement aborted");
        } else {
            // Example: tag "dt", field "doctype" and value "pdf" give the field "{!tag=dt}doctype"
            // with the value "pdf".
            String tagLocalParam = "{!tag=" + tag + "}";
            SHIFilterQueryContainer newContainer = new SHIFilterQueryContainer();
            newContainer.setOperator(SHIQueryType.QueryOperator.OR);
            SHIFilterQuery filterQuery = new SHIFilterQuery(tagLocalParam + field, fieldValue);
            newContainer.addFilterQueryEntry(filterQuery);
            in.addFq(newContainer);
        }
    }
    
    /**
     * Example: tag "dt" gives "com.seldetia.solrbrowser.control.enhancer.fq.general.dt.", to which
     * "field" or "value" is appended.
     */
    private String getWholePropertyPrefix() {
        return PROPERTY_IDENTIFIER + "fq.general." + tag + ".";
    }
    
    @Override
    public String getName() {
        return name;
    }
    
    @Override
    public void setName(String name) {
        this.name = name;
    }
    
    public String getField() {
        return field;
    }
    
    public void setField(String field) {
        this.field = field;
    }
    
    public String getFieldValue() {
        return fieldValue;
    }
    
    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }
    
    public String getTag() {
        return tag;
    }
    
    public void setTag(String tag) {
        this.tag = tag;
    }
}
