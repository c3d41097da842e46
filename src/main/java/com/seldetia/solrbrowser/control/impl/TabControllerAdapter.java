/*
 * Abstract base for tab controllers whose getters read one fixed set of ".default" configuration
 * keys instead of per-tab keys. The result does not depend on any tab name. Each getter is a
 * single configuration lookup with a constant fallback. Subclasses can override individual getters
 * to add per-tab behaviour.
 */
package com.seldetia.solrbrowser.control.impl;

import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.ITabController;

import java.util.List;

public abstract class TabControllerAdapter extends Controller implements ITabController {

    /**
     * Row count used when the rows key is missing, matching TabController's default of 10.
     */
    private static final int defaultRows = 10;

    /**
     * With no configured value, the highlight length is 0, unlike TabController's per-tab default
     * of 400.
     */
    private static final int defaultHighlightLength = 0;

    // --- [begin] PROPERTY KEYS

    private static final String filterKey =
        "com.seldetia.solrbrowser.control.tabcontroller.filter.default";

    /**
     * Unlike the list keys in TabController, these facet, highlight and field keys have no per-tab
     * part and no fallback list here.
     */
    private static final String facetsKey =
        "com.seldetia.solrbrowser.control.tabcontroller.facet.default";

    private static final String defaultFacetsKey =
        "com.seldetia.solrbrowser.control.tabcontroller.defaultFacet.default";

    private static final String highlightKey =
        "com.seldetia.solrbrowser.control.tabcontroller.highlight.default";

    private static final String fieldsKey =
        "com.seldetia.solrbrowser.control.tabcontroller.fields.default";

    private static final String rowsKey =
        "com.seldetia.solrbrowser.control.tabcontroller.rows.default";

    private static final String highlightLengthKey =
        "com.seldetia.solrbrowser.control.tabcontroller.highlightLength.default";

    private static final String boostKey =
        "com.seldetia.solrbrowser.control.tabcontroller.boost.default";

    //--- [end] PROPERTY KEYS


    /** {@inheritDoc} */
    @Override
    public String getTabFilterQuery() {
        // Returns null when the key is missing, whereas TabController returns an empty string.
        return this.getConfiguration().getString(filterKey, null);
    }

    /** {@inheritDoc} */
    @Override
    public List<String> getTabFacetFields() {
        return this.getConfiguration().getList(facetsKey);
    }

    /** {@inheritDoc} */
    @Override
    public List<String> getTabDefaultFacetFields() {
        return this.getConfiguration().getList(defaultFacetsKey);
    }

    /** {@inheritDoc} */
    @Override
    public List<String> getTabHighlightFields() {
        return this.getConfiguration().getList(highlightKey);
    }

    /** {@inheritDoc} */
    @Override
    public List<String> getTabFields() {
        return this.getConfiguration().getList(fieldsKey);
    }

    /** {@inheritDoc} */
    @Override
    public int getTabRows() {
        // For example, with the rows key unset this returns 10.
        return this.getConfiguration().getInt(rowsKey, defaultRows);
    }

    /** {@inheritDoc} */
    @Override
    public int getTabHighligtTextLength() {
        return this.getConfiguration().getInt(highlightLengthKey, defaultHighlightLength);
    }

    /** {@inheritDoc} */
    @Override
    public String getTabBoostFunction() {
        // Also null when unset, so callers must handle a missing boost function.
        return this.getConfiguration().getString(boostKey, null);
    }

    /** Get the PDF-Query from request parameter. */
    @Override
    public String getParamPDFQuery() {
        return super.getParam("pdfquery");
    }
}
