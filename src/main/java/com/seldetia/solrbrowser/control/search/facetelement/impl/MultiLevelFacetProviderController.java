package com.seldetia.solrbrowser.control.search.facetelement.impl;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIFacetQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryType;
import com.seldetia.solrbrowser.model.query.facet.SHIFacet;
import com.seldetia.solrbrowser.model.query.facet.SHIFacetCount;
import com.seldetia.solrbrowser.model.search.facetelement.impl.FacetOptionDisplayItem;
import com.seldetia.solrbrowser.util.impl.LazyValue;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.ComparatorUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Retrieves MultiLevel Facet options. Expects that the corresponding FacetProvider retrieved Json Facets ans its
 * subfacets
 */
public class MultiLevelFacetProviderController extends Controller implements ISHIQueryEnhancer, IFacetProviderController {
    /**
     * Separates levels inside one filter value, for example "a::b" is level 1 "a" and level 2 "b".
     */
    private static final String FILTER_LEVEL_DELIMITER = "::";
    /**
     * Contains the multilevel facet fields
     */
    private LazyValue<List<String>> facetFields = new LazyValue<>(() -> getProperty(PropertieEntry.SEARCH_ENHANCER_FACET_FIELDS));

    /**
     * the facet provider to receive the facets
     */
    private FacetProviderController facetProvider;

    /**
     * loads the hierarchical multilevel facet options
     *
     * @return a set with facet options
     */
    @Override
    public Set<FacetOptionDisplayItem> getFacetOptions() {
        // The tree is built from the first configured field; deeper levels come from the
        // sub-facets.
        List<SHIFacetCount> counts = facetProvider.getFacet(facetFields.get().get(0));

        Set<FacetOptionDisplayItem> displayItems = new LinkedHashSet<>();

        for (SHIFacetCount count : counts) {
            processCount(count, displayItems, 0, null);
        }
        Comparator<FacetOptionDisplayItem> valueComparator = Comparator.comparing(FacetOptionDisplayItem::getValue);

        // add selected filters to display items if they are not already there
        for (FacetOptionDisplayItem filter : getSelectedFilters()) {
            // Selected filters that are absent from the response are still shown, matched by their
            // full path value.
            if (displayItems.stream().noneMatch(option -> valueComparator.compare(option, filter) == 0)) {
                displayItems.add(filter);
            }
        }

        return displayItems;
    }

    /**
     * @return the selected options
     */
    @Override
    public Set<FacetOptionDisplayItem> getSelectedOptions() {
        List<String[]> paramValues = getParamValues();

        return getFacetOptions().stream().filter(option -> {
            int level = option.getLevel();
            for (String[] filterPath : paramValues) {
                // Level is 1-based; an option matches when any selected path has the same joined
                // path up to its level.
                if (filterPath.length >= level && String.join(FILTER_LEVEL_DELIMITER,
                        Arrays.copyOfRange(filterPath, 0, level)).equals(option.getValue())) {
                    return true;
                }
            }
            return false;
        }).collect(Collectors.toSet());
    }

    /**
     * processes a single facet count
     *
     * @param count        the count to convert and add (and evaluate and recursively its subfacets)
     * @param displayItems set of displayItems to add the option
     * @param level        the filter level for the option
     * @param parentItem   the parent item to correct the path if existing
     */
    private void processCount(SHIFacetCount count, Set<FacetOptionDisplayItem> displayItems, int level, FacetOptionDisplayItem parentItem) {
        FacetOptionDisplayItem displayItem = countToDisplayItem(count, level, parentItem);

        displayItems.add(displayItem);

        // active field
        List<String[]> paramValues = getParamValues();
        for (String[] filterPath : paramValues) {
            // Matches on the display name at this 0-based level; only active items expand their
            // children.
            if (filterPath.length > level && filterPath[level].equals(displayItem.getDisplayName())) {
                displayItem.setActive(true);
                // This runs for every matching path, so one item can be added to the set more than
                // once.
                processSubFacets(count, displayItems, level, parentItem, displayItem);
            }
        }
    }

    /**
     * processes and scans subfacets and adds them to the given set
     *
     * @param count        the count to convert and add (and evaluate and recursively its subfacets)
     * @param displayItems set of displayItems to add the option
     * @param level        the filter level for the option
     * @param parentItem   the parent item to correct the path if existing
     * @param displayItem  the item to scan subfacets for (and to which they will be added)
     */
    private void processSubFacets(SHIFacetCount count, Set<FacetOptionDisplayItem> displayItems, int level,
                                  FacetOptionDisplayItem parentItem, FacetOptionDisplayItem displayItem) {
        // process subFacets if current option is active
        if (count.getSubFacets() != null) {
            for (SHIFacet subFacet : count.getSubFacets().values()) {
                for (SHIFacetCount subCount : subFacet.getCounts()) {
                    processCount(subCount, displayItems, level + 1, displayItem);
                }
            }
        }
    }


    /**
     * converts the count to a node in the current tree
     *
     * @param count      the count to convert
     * @param level      node's level
     * @param parentItem the parent item to check the correct path
     * @return the converted item
     */
    private FacetOptionDisplayItem countToDisplayItem(SHIFacetCount count, int level, FacetOptionDisplayItem parentItem) {
        FacetOptionDisplayItem result = new FacetOptionDisplayItem();
        result.setParamName(getParamName());
        result.setDisplayName(count.getDisplayName());
        if (parentItem != null) {
            // A child's value is the full path from the root, joined with "::".
            result.setValue(parentItem.getValue() + FILTER_LEVEL_DELIMITER + count.getName());
        } else {
            result.setValue(count.getName());
        }
        // Stored levels are 1-based, while recursion levels start at 0.
        result.setLevel(level + 1);
        result.setCount(count.getCount());
        return result;
    }

    @Override
    public void enhance(SHIQuery query) {
        enhanceFacetQuery(query);

        enhanceFacetFilter(query);
    }

    /**
     * adds the multi-level facet
     *
     * @param query
     */
    private void enhanceFacetQuery(SHIQuery query) {
        SHIFacetQuery rootQuery = null;
        SHIFacetQuery parentQuery = null;

        // get the maximum filter level
        List<String[]> filterParamValues = getParamValues();
        // The facet depth is one more than the deepest selected path, so the next level's options
        // are available.
        int maxFilterLevel = filterParamValues.stream().map(Array::getLength).max(ComparatorUtils.
                naturalComparator()).orElse(0);

        // add subFacets (up to the level of filters)
        for (int i = 0; i <= maxFilterLevel; i++) {
            // Levels beyond the configured fields are skipped.
            if (facetFields.get().size() > i) {
                String facetField = facetFields.get().get(i);
                SHIFacetQuery subQuery = new SHIFacetQuery(facetField);
                // Excluding the filter's own tag keeps sibling options visible while this filter
                // is active.
                subQuery.setExcludedTags(Arrays.asList(getParamName()));

                if (parentQuery != null) {
                    parentQuery.addSubFacet(subQuery);
                } else {
                    rootQuery = subQuery;
                }
                parentQuery = subQuery;
            }
        }

        if (rootQuery != null) {
            query.addFacetAPIQuery(rootQuery);
        }
    }

    /**
     * adds the filter logic for the multi-level facet
     *
     * @param query
     */
    private void enhanceFacetFilter(SHIQuery query) {
        List<String[]> filterParamValues = getParamValues();
        if (!filterParamValues.isEmpty()) {
            SHIFilterQueryContainer multiLevelFilter = new SHIFilterQueryContainer();
            // Paths are ORed together; levels within one path are ANDed.
            multiLevelFilter.setOperator(SHIQueryType.QueryOperator.OR);
            multiLevelFilter.setTags(Arrays.asList(getParamName()));

            for (String[] filterPath : filterParamValues) {
                SHIFilterQueryContainer filterPathContainer = new SHIFilterQueryContainer();
                filterPathContainer.setOperator(SHIQueryType.QueryOperator.AND);

                for (int i = 0; i < Math.min(filterPath.length, facetFields.get().size()); i++) {
                    // Levels beyond the configured field list are skipped.
                    String facetField = facetFields.get().get(i);

                    filterPathContainer.addFilterQueryEntry(new SHIFilterQuery(facetField,
                            toPhrase(filterPath[i])));
                }

                multiLevelFilter.addFilterQueryEntry(filterPathContainer);
            }

            query.addFq(multiLevelFilter);
        }
    }


    /* ************* helper methods ************************************************************* */
    /* ************************************************************************************************/

    /**
     * @param value the filter value
     * @return the value as a quoted phrase with backslashes and quotes escaped
     */
    private static String toPhrase(String value) {
        // Quoting makes the value a phrase; backslashes are escaped first so that the escapes
        // added for quotes stay intact.
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /**
     * @return the param name for the multilevel facet filters
     */
    private String getParamName() {
        String paramPrefix = getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.MULTILEVEL_FACET_PARAMPREFIX);

        List<String> fields = facetFields.get();

        // With no fields configured there is no parameter name, and getParamValues returns an
        // empty list.
        if (fields.size() > 0) {
            return paramPrefix + fields.get(0);
        }
        return null;
    }

    /**
     * @return the selected filter paths, each split into its levels
     */
    private List<String[]> getParamValues() {
        List<String[]> result = new ArrayList<>();

        String paramName = getParamName();
        if (StringUtils.isNotBlank(paramName)) {
            String[] rawParamValues = getParamArray(paramName);

            // Only add the longest entries of each path
            if (rawParamValues != null) {
                List<String> rawParamValuesList = Arrays.asList(rawParamValues);
                // Drops empty values and any value that is a parent path of another selected value, so
                // "a" is dropped when "a::b" is also selected.
                rawParamValuesList.stream().
                        filter(s -> !StringUtil.isNullOrEmpty(s)).
                        filter(s -> rawParamValuesList.stream().
                                noneMatch(p -> !p.equals(s) && p.startsWith(s + FILTER_LEVEL_DELIMITER))).
                        forEach(val -> result.add(val.split(FILTER_LEVEL_DELIMITER)));
            }
        }

        return result;
    }

    public Set<FacetOptionDisplayItem> getSelectedFilters() {
        Set<FacetOptionDisplayItem> selectedFilters = new HashSet<>();

        for (String[] filterArray : getParamValues()) {
            // Builds the cumulative path for each level, for example "a", then "a::b".
            StringBuilder currentValue = new StringBuilder();
            int level = 1;
            for (String filter : filterArray) {
                FacetOptionDisplayItem filterOption = new FacetOptionDisplayItem();
                filterOption.setActive(true);
                filterOption.setDisplayName(filter);
                filterOption.setLevel(level++);
                filterOption.setParamName(getParamName());

                if (currentValue.length() != 0) {
                    currentValue.append(FILTER_LEVEL_DELIMITER);
                }

                currentValue.append(filter);

                filterOption.setValue(currentValue.toString());

                selectedFilters.add(filterOption);
            }
        }

        return selectedFilters;
    }


    /* ************* getters/setters ************************************************************ */
    /* ************************************************************************************************/

    public FacetProviderController getFacetProvider() {
        return facetProvider;
    }

    public void setFacetProvider(FacetProviderController facetProvider) {
        this.facetProvider = facetProvider;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String name) {

    }

}
