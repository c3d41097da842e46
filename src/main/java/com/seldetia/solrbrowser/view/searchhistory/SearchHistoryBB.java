/*
 * Backs a search-history list view with the entries held by an injected search history controller,
 * each entry being a map from search parameter names to values. init copies the controller's entry
 * limits into the base class, reads the configured field names, dynamic keys and static
 * parameters, then builds the displayed content list. refresh rebuilds a combined parameter map
 * from all entries, rebuilds the content list and updates the count. Every read of the items calls
 * the controller again, so the controller must be set before init or any getter runs.
 */
package com.seldetia.solrbrowser.view.searchhistory;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.searchhistory.ISearchHistoryController;
import com.seldetia.solrbrowser.view.AListBB;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.faces.context.FacesContext;

import org.apache.commons.lang.StringUtils;

public class SearchHistoryBB extends AListBB {

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SearchHistoryBB.class);

    // //////////////////////////////////////////////////////////////
    // Constants
    // //////////////////////////////////////////////////////////////
    private static final String redirectFormat = "{0}?faces-redirect=true&includeViewParams=true";
    /**
     * Configuration keys read through the controller; each static key also names a second property
     * under the same prefix, read in readStaticParameters.
     */
    private static final String SEARCH_PARAMETER_NAME_KEY = "com.seldetia.solrbrowser.view.searchhistory.parameter_name";
    private static final String DYNAMIC_PARAMETER_NAME_KEY = "com.seldetia.solrbrowser.view.searchhistory.dynamic_parameter_keys";
    private static final String STATIC_PARAMETER_NAME_KEY = "com.seldetia.solrbrowser.view.searchhistory.static_parameter_keys";

    // //////////////////////////////////////////////////////////////
    // Members
    // //////////////////////////////////////////////////////////////
    private String[] fieldNames;
    // this fields are filled from configuration
    private Map<String, String> staticParams;
    private String[] dynamicParams;
    /**
     * Rebuilt on each wrapParams call; a field present in several entries keeps the value from the
     * last entry in list order.
     */
    private Map<String, String> wrapParams;

    private ISearchHistoryController controller;

    @Override
    @PostConstruct
    public void init() {
        super.init();
        // Mirrors the controller's limits into the base class, and the number of displayed entries
        // starts at the maximum.
        setMaxEntries(getMaxEntries());
        setMaxDisplayedEntries(getMaxDisplayedEntries());
        setDisplayedEntries(getMaxDisplayedEntries());
        setCount(getItems().size());
        // Field names must be loaded before fillContentList runs below, because the content list
        // is built from them; a null array yields an empty content list.
        fieldNames = getController().getConfiguration().getStringArray(SEARCH_PARAMETER_NAME_KEY);
        dynamicParams = getController().getConfiguration().getStringArray(DYNAMIC_PARAMETER_NAME_KEY);
        readStaticParameters();
        fillContentList();
    }

    // //////////////////////////////////////////////////////////////
    // Getter und Setter
    // //////////////////////////////////////////////////////////////
    public ISearchHistoryController getController() {
        return controller;
    }

    public void setController(ISearchHistoryController controller) {
        this.controller = controller;
    }

    @Override
    public List<Map<String, String>> getItems() {
        return controller.getSearchParameters();
    }

    public Map<String, String> getStaticParams() {
        return staticParams;
    }

    public String[] getDynamicParams() {
        return dynamicParams;
    }

    // //////////////////////////////////////////////////////////////
    // Methoden
    // //////////////////////////////////////////////////////////////
    public void onSearch() {
        FacesContext ctx = FacesContext.getCurrentInstance();
        // Ajax postbacks skip the controller; with no faces context at all, a new search is still
        // registered.
        if ((ctx != null) && ctx.getPartialViewContext().isAjaxRequest()) {
            // in case of ajax request nothing to do
            return;
        }

        controller.onNewSearch();
    }

    public String getPropertyValue(Map<String, String> item, String key) {
        return controller.getPropertyValue(item, key);
    }

    public String delete(Map<String, String> item) {
        controller.delete(item);
        // Example: view id "/history.xhtml" gives
        // "/history.xhtml?faces-redirect=true&includeViewParams=true", so the page reloads with
        // its view parameters after the delete.
        return MessageFormat.format(redirectFormat, FacesContext.getCurrentInstance().getViewRoot().getViewId());
    }

    /* (non-Javadoc)
     * @see com.seldetia.solrbrowser.view.AListBB#getMaxDisplayedEntries()
     */
    @Override
    public int getMaxDisplayedEntries() {
        return getController().getMaxDisplayedEntries();
    }

    /* (non-Javadoc)
     * @see com.seldetia.solrbrowser.view.AListBB#getMaxEntries()
     */
    @Override
    public int getMaxEntries() {
        return getController().getMaxEntries();
    }

    /**
     * @return the fieldNames
     */
    public String[] getFieldNames() {
        return fieldNames;
    }

    public void wrapParams() {

        wrapParams = new HashMap<String, String>();

        for (Map<String, String> item : this.getItems()) {
            if (this.fieldNames != null) {
                for (String fieldName : this.fieldNames) {
                    // Only named fields with a non-empty value are copied, so an empty value in a
                    // later entry does not overwrite an earlier one.
                    if ((fieldName != null) && !"".equals(fieldName) && (item.get(fieldName) != null) && !"".equals(item.get(fieldName))) {
                        wrapParams.put(fieldName, item.get(fieldName));
                    }
                }
            }

            // Put for every entry even when the key is missing, so the last entry's value,
            // possibly null, is what remains.
            wrapParams.put("extendedSearch", item.get("extendedSearch"));
        }

        // The hit list tab is always selected in the wrapped parameters.
        wrapParams.put("activeToolbarTab", "hitlist");

        fillContentList();

    }

    @Override
    public void fillContentList() {

        List<String> results = new LinkedList<String>();

        for (Map<String, String> item : this.getItems()) {
            if (this.fieldNames != null) {
                for (String fieldName : this.fieldNames) {
                    // Results come in entry order, then field order: two entries with two filled
                    // fields each give four strings, each formatted by the controller.
                    if ((item.get(fieldName) != null) && !"".equals(item.get(fieldName))) {
                        results.add(this.getPropertyValue(item, fieldName));
                    }
                }
            }
        }

        this.setContentList(results);
    }

    @Override
    public void refresh() {
        // The parameter map and content list are rebuilt before the count, so all three reflect
        // the same controller state.
        this.wrapParams();
        this.setCount(getItems().size());
    }

    private void readStaticParameters() {
        String[] staticParamKeys = getController().getConfiguration().getStringArray(STATIC_PARAMETER_NAME_KEY);

        staticParams = new HashMap<String, String>();

        if (staticParamKeys != null) {
            for (String currentKey : staticParamKeys) {
                // Example: key "sort" is looked up as
                // "com.seldetia.solrbrowser.view.searchhistory.sort"; blank or missing values are
                // left out of the map.
                String currentValue = getController().getConfiguration().getString("com.seldetia.solrbrowser.view.searchhistory." + currentKey);
                if (!StringUtils.isBlank(currentValue)) {
                    staticParams.put(currentKey, currentValue);
                }
            }
        } else {
            // With no key list, staticParams stays an empty map rather than null.
            LOGGER.warn("Property STATIC_PARAMETER_NAME_KEY is missing!");
        }
    }

    public int getSize() {
        return getItems().size();
    }
    
    public String displayEntry(Map<String, String> item) {
        return controller.displayEntry(item);
    }
    
    public Map<String, String[]> prepareForLinkComponent(Map<String, String> item) {
        Map<String, String[]> result = new HashMap<String, String[]>();
        for (Map.Entry<String, String> entry : item.entrySet()) {
            // Each value becomes a one-element array, the shape of a multi-valued request
            // parameter map.
            result.put(entry.getKey(), new String[] { entry.getValue() });
        }
        return result;
    }

    /**
     * Check a manuel made Entry (extendedSearch set) from a automatic triggert Entry on normal search and return the corensponing eventValue
     * @return if !extendedSearch return "newsearch" else return "extsearch"
     */
    public String getEventValue(Map<String, String> item) {
        String sExtendedSearch = item.containsKey("extendedSearch") ? item.get("extendedSearch") : "";
        // Only the exact string "true" counts; a missing key, null or "TRUE" all give "newsearch".
        boolean isExtendedSearch = "true".equals(sExtendedSearch) ? true : false;

        return isExtendedSearch ? "extsearch" : "newsearch";
    }
}
