package com.seldetia.solrbrowser.control.autosuggest.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.ServerController;
import com.seldetia.solrbrowser.control.autosuggest.IAutosuggestController;
import com.seldetia.solrbrowser.control.search.querybuilder.IExtendedSearchParameterHelper;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.model.query.facet.SHIFacet;
import com.seldetia.solrbrowser.model.query.facet.SHIFacetCount;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of autocomplete controller. 
 * {@inheritDoc}
 *
 */
public class SHIAutosuggestController extends ServerController implements IAutosuggestController {

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SHIAutosuggestController.class);

    /** Default value for minimum length of prefix to trigger autosuggest*/
    public static final int DEFAULTMINLENGTH = 3;
    /** Default value for maximum number of items to retrieve from server */
    public static final int DEFAULTQUERYCOUNT = 20;
    /** Key used to retrieve maximum number of items to retrieve from server */
    public static final String MAXQUERYCOUNTKEY = "com.seldetia.solrbrowser.control.autosuggest.queryCount";
    /** Default value for maximum number of items to display to the user */
    public static final int DEFAULTDISPLAYCOUNT = 10;
    /** Key used to retrieve maximum number of items to display to the user */
    public static final String MAXDISPLAYCOUNTKEY = "com.seldetia.solrbrowser.control.autosuggest.displayCount";
    /** Key used to retrieve the facet sort value */
    public static final String FACETSORTKEY = "com.seldetia.solrbrowser.control.autosuggest.facetsort.value";
    /** Default facet sort value */
    public static final String DEFAULTFACETSORTVALUE = "count"; 
    /** key pattern to retrieve one or more field used for autocomplete of a given field.
     * used in a format format, control parameter name needs to go in {0}
     */
    public static final String FIELDNAMEKEY = "com.seldetia.solrbrowser.control.autosuggest.field.{0}";
    /** key pattern to retrieve the split setting for a given field.
     * used in a format format, control parameter name needs to go in {0}
     */
    public static final String SPLITVALUEKEY = "com.seldetia.solrbrowser.control.autosuggest.split.{0}";


    /** Key used to retrieve length of prefix which triggers autocomplete */
    public static final String MINLENGTHKEY = "com.seldetia.solrbrowser.control.autosuggest.minlength";
    /**
     * minimum number of records which need to be returned from the server for a given facet to qualify as an
     * autocomplete option. Server query being built here  will have facetMincount = 1
     */
    public static final int FACETMINCOUNT = 1;

    /** Default value for context value split. Facet used in autocomplete may contain one or more words (e.g. cost center),
     * In such case, when a user types in a text box, last word in the input value is replaced by an autocomplete hint.
     * Preceding words are used to refine search results. E.g. list of employees will include only people whos cost center
     * contains entered string.
     */
    public static final boolean DEFAULTSPLIT = true;

    public static final String SHOWALLSUGGESTIONSPARAMETERNAME = "showAll";

    /** Return this string as a last item on the list of suggestions if number of available suggestions exceeds
     * number of suggestions to be displayed. Front end will use it to display 'more...' link
     */
    public static final String MORE = "more";

    /** Regular expression separating the parts of a suggestion value */
    protected static final String DELIMITER = "\\|";

    /**
     * {@inheritDoc}
     * @see com.seldetia.solrbrowser.control.autosuggest.IAutosuggestController#getSuggestions(java.lang.String,
     * java.lang.String)
     */
    @Override
    public List<String> getSuggestions(String parameter, String autosuggestPrefix) {
        Map<String, Object> config = new HashMap<String, Object>();
        config.put("parameter", parameter);
        config.put("autosuggestPrefix", autosuggestPrefix);
        return getSuggestions(config);
    }

    /**
     * Accepts a prepared item under "item", otherwise builds one from "parameter". A non-empty
     * "queryTerm" replaces the request parameter as the text to complete. Returns null when the
     * item fails validation, for example when the text is shorter than the minimum prefix length.
     */
    public List<String> getSuggestions(Map<String, Object> config) {
        AutosuggestItem item;
        if (config.get("item") == null) {
            item = new AutosuggestItem(getConfiguration(), (String) config.get("parameter"));
        } else {
            item = (AutosuggestItem) config.get("item");
        }
        String queryTerm = (String) config.get("queryTerm");
        // A null or empty query term both fall back to the request parameter named after the
        // item's parameter name.
        if (queryTerm == null || "".equals(queryTerm)) {
            item.setQuery(getParam(item.getParameterName()));
        } else {
            item.setQuery(queryTerm);
        }
        LOGGER.debug("autosuggest item created for fields:" + item.getFieldNames() +
                " prefix:" + item.getPrefix() + " query:" + item.getQuery());
        // Validation fails when no text was set, because setQuery leaves the prefix null for input
        // shorter than the minimum length.
        if (!item.validate()) {
            LOGGER.debug("autosuggest item is NOT valid");
            return null;
        }
        // The item is stored back into the map so the search controller and processResults see the
        // same prefix; existing "item" entries are overwritten.
        config.put("item", item);
        config.put("facetMinCount", FACETMINCOUNT);
        config.put("maxQueryCountKey", getFacetLimit(MAXQUERYCOUNTKEY));
        SHIQueryResults response = executeSearch(config);
        // The autosuggest prefix is prepended to every field name to locate its facet; a null
        // prefix would produce names starting with "null".
        List<String> suggests = processResults(item, response, (String) config.get("autosuggestPrefix"));
        return modifyResults((String) config.get("parameter"), suggests);
    }

    /**
     * Post-processes obtained suggestions: keeps the part after the delimiter, sorts alphabetically and limits
     * the list to the number of suggestions to display, appending {@link #MORE} if the list was cut.
     * @param parameter name of the field for the view where suggestions will be used
     * @param suggests list of suggestions retrieved from solr server
     * @return list of processed suggestions strings
     */
    protected List<String> modifyResults(String parameter, List<String> suggests) {
        // Null and empty lists are passed through unchanged, so callers must handle both.
        if(suggests == null || suggests.isEmpty()){
            return suggests;
        }
            List<String> result = new ArrayList<String>();
            for (String value : suggests) {
                // DELIMITER is a regex, so the pipe is escaped. Only values with exactly two parts
                // are reduced to the second part; "a|b|c" or "a|" stay whole, since a trailing
                // empty part is dropped by split.
                String[] parts = value.split(DELIMITER);
                if (parts != null && parts.length == 2) {
                    result.add(parts[1]);
                } else {
                    result.add(value);
                }
            }
            Collections.sort(result, new Comparator<String>() {
                public int compare(String s1, String s2) {
                    return s1.compareToIgnoreCase(s2);
                }
            });
            int totalSuggests = result.size();
            int maxSuggests = getMaximumNumberOfSuggests(parameter);
            // A non-positive limit means no cut. With a limit of 10 and 14 suggestions, the first
            // 10 are kept and MORE is appended, giving 11 entries.
            if (maxSuggests > 0 && maxSuggests < totalSuggests) {
                // subList returns a view backed by the list, so add places MORE right after the
                // kept elements of the backing list.
                result = result.subList(0, maxSuggests);
                result.add(MORE);
            }
            return result;
    }


    /**
     * Executes search on preconfigured list of fields.
     * @param config search configuration passed to the search controller
     * @return search results - MIGHT BE NULL or EMPTY
     */
    protected SHIQueryResults executeSearch( Map<String, Object> config) {
        long start = 0;
        if (LOGGER.isDebugEnabled()) {
            start = new Date().getTime();
        }
        // Only facets are needed, so zero rows are requested and the field list is restricted to
        // the id.
        SHIQuery query = new SHIQuery();
        query.setFields("id");
        query.setRows(0);
        // we don't save queries executed for autocomplete
        SHIQueryResults queryResponse = searchController.searchWithoutSave(query, config);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Autosuggest execution time: " + (new Date().getTime() - start));
        }
        return queryResponse;
    }


    /**
     * Retrieves values of the facets defined for the configured fields from the Solr response. Only those values
     * which contain the prefix are returned.
     * Guaranteed to return distinct values.
     * @param item object describing parameters for autosuggest
     * @param response Solr search response
     * @param autosuggestPrefix prefix prepended to each field name to find its facet
     * @return list of string values or null if there are none.
     */
    protected List<String> processResults(AutosuggestItem item, SHIQueryResults response, String autosuggestPrefix) {
        // Null is returned rather than an empty list for a missing response or facets.
        if (response == null || response.getFacets() == null || response.getFacets().isEmpty())
        {
            LOGGER.info("no autosuggest items available (1) for " + item.getFieldNames());
            return null;
        }
        Map<String, SHIFacetCount> valueToCount = new HashMap<String, SHIFacetCount>();
        for( String fieldName : item.getFieldNames()){
            // The loop variable is reassigned, so log messages below show the prefixed facet name.
            fieldName = autosuggestPrefix + fieldName;
            SHIFacet facet = response.getFacet(fieldName);
            if (facet == null || facet.getCounts() == null || facet.getCounts().isEmpty()) {
                LOGGER.debug("no autosuggest items available  (2) for " + fieldName);
            } else {
                // autosuggest is implemented on basis of query facets
                // FACETMINCOUNT ensures count of at least 1 for each facet returned
                for (SHIFacetCount facetValue : facet.getCounts()) {
                    if (facetValue.getCount() == 0) {
                        // this should never happen
                        continue;
                    }
                    // keep only facet values containing the prefix; counts of equal values are summed up
                    if(facetValue.getName().toLowerCase().contains(item.getPrefix().toLowerCase()) ||
                       isPrefixInFacet(facetValue.getName().toLowerCase(),item.getPrefix().toLowerCase())){
                        // The same facet value from several fields is merged into one entry with
                        // summed counts; the first SHIFacetCount object is reused and mutated.
                        if(valueToCount.containsKey(facetValue.getName())){
                            SHIFacetCount mergedCount = valueToCount.get(facetValue.getName());
                            mergedCount.setCount(mergedCount.getCount()+facetValue.getCount());
                        }
                        else{
                            valueToCount.put(facetValue.getName(), facetValue);
                        }
                    }else{
                            LOGGER.info("[autosuggest] discarded prefix/facet: "+item.getPrefix()+" / "+facetValue.getName());
                    }
                }
            }
        }
        if(valueToCount.isEmpty()){
            LOGGER.info("no autosuggest items available (3) for " + item.getFieldNames()+" and prefix "+item.getPrefix());
            return null;
        }
        List<SHIFacetCount> values = new ArrayList(valueToCount.values());
        // Sorts by descending count, so the loop below takes the highest counts first when the limit
        // applies.
        Collections.sort(values, new Comparator<SHIFacetCount>(){
           @Override
           public int compare(SHIFacetCount o1, SHIFacetCount o2) {
               if(o1.getCount().longValue() == o2.getCount().longValue()){
                   return 0;
               }
               return o1.getCount()<o2.getCount()?1:-1;
           }
        });

        List<String> result = new ArrayList<String>();
        // choose only the first values up to the configured query count
        int maxIndex = getFacetLimit(MAXQUERYCOUNTKEY);
        // Clamps to the list size; a non-positive limit takes all values. With limit 20 and 7
        // values, 7 are taken.
        maxIndex = (maxIndex > 0) ? (values.size() >= maxIndex ? maxIndex: values.size()) : values.size();
        for(int i = 0;i<maxIndex;i++){
            if (item.getQuery() != null && !item.getQuery().isEmpty()) {
                // Both branches insert at the front; the order is discarded by the alphabetical
                // sort that follows.
                result.add(0, values.get(i).getName());
            } else {
                result.add(0, values.get(i).getName());
            }
        }
        // sorting result alphabetically
        Collections.sort(result, new Comparator<String>(){
            public int compare(String s1, String s2){
                return s1.compareToIgnoreCase(s2);
            }
        });
        LOGGER.debug("autosuggest for " + item.getFieldNames() +" found: "+ result.toString());
        return result;
    }

    /**
     * Returns the query size to retrieve from server, read from the configuration under the given key.
     *
     * @param maxSuggestsKey configuration key of the query size
     * @return maximum query size to retrieve from server
     */
    public int getFacetLimit(final String maxSuggestsKey) {
        // Falls back to DEFAULTQUERYCOUNT when the key is not configured.
        return getConfiguration().getInt(maxSuggestsKey, DEFAULTQUERYCOUNT);
    }

    /**
     * Checks if prefix can be found in facet, ignoring hyphens, dots, spaces and slashes.
     * @param facet facet value
     * @param prefix prefix to look for
     * @return true if the prefix is contained in the facet
     */
    private boolean isPrefixInFacet(String facet, String prefix){
        // Arguments are already lowercased by the caller; only four separator characters are
        // stripped.
        String compareFacet = facet.replaceAll("\\-", "").replaceAll("\\.","").replaceAll("\\ ","").replaceAll("\\/","");
        String comparePrefix = prefix.replaceAll("\\-", "").replaceAll("\\.","").replaceAll("\\ ","").replaceAll("\\/","");
        return compareFacet.contains(comparePrefix);
    }



    /**
     * Returns maximum number of suggestions to display to the user. If number of available suggestions is bigger that
     * this number, last element on the list will be string "more".
     * Returns -1 if the show all parameter is set, otherwise the value configured under {@link #MAXDISPLAYCOUNTKEY}.
     * @param displayCountKey not used
     * @return maximum number of suggestions to display to the user
     */
    public int getMaximumNumberOfSuggests(String displayCountKey) {
        // Any non-empty value of the showAll request parameter disables the limit, whatever its
        // content.
        String showAllValue = getParam(SHOWALLSUGGESTIONSPARAMETERNAME);
        if((showAllValue!=null) && !showAllValue.isEmpty()){
            return -1;
        }else{
            return getConfiguration().getInt(MAXDISPLAYCOUNTKEY, DEFAULTDISPLAYCOUNT);
        }
    }

    public class AutosuggestItem {

        private int minPrefixLength;
        private boolean split;
        private String parameterName;
        private List<String> fieldNames;
        private String prefix; // text to be completed
        private String query; // remaining query used to refine results

        public AutosuggestItem(IConfigurationServiceProvider configuration, String parameter) {
            this(configuration, parameter, null);
        }
        public AutosuggestItem(IConfigurationServiceProvider configuration, String parameter,
                IExtendedSearchParameterHelper paramHelper) {
            // A null parameter becomes an empty string, so configuration keys are formatted with
            // an empty name.
            parameterName = (parameter == null ? "" : parameter);

            // Field names configured for the parameter win; otherwise the helper's extracted field
            // name, or the parameter name itself, is the single field.
            fieldNames = configuration.getList(MessageFormat.format(FIELDNAMEKEY, parameterName));
            if (fieldNames == null || fieldNames.isEmpty()) {
                if (paramHelper != null) {
                    fieldNames = Collections.singletonList(paramHelper.extractFieldName(parameterName));
                } else {
                    fieldNames = Collections.singletonList(parameterName);
                }
            }
            minPrefixLength = configuration.getInt(MINLENGTHKEY, DEFAULTMINLENGTH);
            split = configuration.getBoolean(MessageFormat.format(SPLITVALUEKEY, parameterName), DEFAULTSPLIT);
        }

        /**
         * checks if object properties are properly initialized
         * @return true if prefix and name are properly initialized
         */
        public boolean validate() {
            return !(fieldNames == null || fieldNames.isEmpty() || prefix == null || prefix.length() < minPrefixLength);
        }

        /**
         * returns name of the field to which autosuggest is applied
         * @return name of the field
         */
        public String getParameterName() {
            return parameterName;
        }

        /**
         * returns names of the fields used to retrieve values for autosuggest
         * @return names of the fields
         */
        public List<String> getFieldNames() {
            return fieldNames;
        }

        /**
         * Retrieves the text which triggers suggestions retrievals
         * @return prefix of string to be completed
         */
        public String getPrefix() {
            return prefix;
        }

        /**
         * return the part of the query used to refine search results
         * @return refining query
         */
        public String getQuery() {
            return query;
        }

        /**
         * 'Fakes' access to query so that it can be 'back-fed' from different source then configuration.
         * @param query query which triggers autocomplete
         */
        public void setQuery(String query) {
            initQueryAndPrefix(query);
        }

        /**
         * Initiates query and prefix parameters using current setting
         * @param query (optionally multiword) query which value we compute autocomplete suggestions for
         */
        @Deprecated
        private void initQueryAndPrefix_OLD(String query) {
            if (query == null || query.length() < minPrefixLength) {
                return;
            }
            if (!split) {
                prefix = query;
                this.query = "";
                return;
            }
            String[] valueParts = query.split(" ");
            String facetPrefix = valueParts[valueParts.length - 1].toLowerCase();
            if (facetPrefix.length() < minPrefixLength) {
                return;
            }
            StringBuilder newQuery = new StringBuilder();
            for (int i = 0; i < valueParts.length - 1; i++) {
                newQuery.append(valueParts[i]);
            }
            prefix = facetPrefix;
            this.query = newQuery.toString();
        }

        /**
         * Input shorter than the minimum length leaves prefix and query unchanged, so a later
         * shorter value does not clear an earlier prefix. Length is checked before trimming, so
         * surrounding spaces count towards the minimum.
         */
        private void initQueryAndPrefix(String query) {
            if ((query == null) || (query.length() < minPrefixLength)) {
                return;
            }
            this.prefix = query.trim();
            this.query = "";
        }
    }
}
