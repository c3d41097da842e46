package com.seldetia.solrbrowser.control;

import com.seldetia.solrbrowser.model.impl.SHITab;

import java.util.List;

/**
 * Defines methods to control all search components for a particular search tab. For special
 * use cases derived interfaces exists which specify additional methods except this. Please
 * use well defined derived interfaces to cast this one to also provide access to special methods
 * of the derived class. The restriction allows at the moment only to use this interface as static
 * injected bean in {@link SpringContollerBeans}. Variable which uses this interface are dynamic and can
 * change it's value. Often it is hard to recognise which type is hidden behind them. Specifying of
 * the interface can reduces this problem.
 *
 *
 */
public interface ITabController {

    /**
     * Get all tabs delivered by current tab controller.
     * @return Tab list; Never <code>null</code>
     */
    List<SHITab> getAllTabs();

    /**
     * Delivers the additional filter-query for the current UI-tab.
     *
     * @return returns the collection-filter-query.
     */
    String getTabFilterQuery();

    /**
     * Provides all fields which are defined for facets.
     *
     * @return Array with index-fields
     */
    List<String> getTabFacetFields();

    /**
     * Provides the facet fields which are displayed as default on the page result facets.
     * @return Comma separated list of default facets.
     * @see #getTabFacetFields()
     */
    List<String> getTabDefaultFacetFields();

    /**
     * Delivers the map of highlight fields.
     *
     * @return String with the split HighlightFields.
     */
    List<String> getTabHighlightFields();

    /**
     * Provides all fields which are defined for this tab.
     *
     * @return Array with fields for the tab or an array without length.
     */
    List<String> getTabFields();

    /**
     * Delivers the number of rows
     *
     * @return The number of rows
     */
    int getTabRows();

    /**
     * Returns the length of the highlight text.
     *
     * @return The length of the highlight text.
     */
    int getTabHighligtTextLength();

    /**
     * Returns the boost function.
     *
     * @return The boost function.
     */
    String getTabBoostFunction();

    /**
     * Returns the identifier of the currently active tab.
     */
    public String getCurrentTab();

    /**
     * Specific to have synonym field names for the meta field values.
     * 
     * @return Query with synonym field names for the meta field values.
     */
    String getParamPDFQuery();

}
