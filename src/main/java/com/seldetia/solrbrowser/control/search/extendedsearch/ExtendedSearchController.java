package com.seldetia.solrbrowser.control.search.extendedsearch;

import com.seldetia.solrbrowser.control.ServerController;
import com.seldetia.solrbrowser.control.search.ISearchController;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.model.query.facet.SHIFacet;
import com.seldetia.solrbrowser.model.query.facet.SHIFacetCount;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps a map of facet display names to facet values for field-name auto completion, reloaded from
 * the search controller as the input changes.
 */
public class ExtendedSearchController extends ServerController {
    /**
     * the search controller to use for query search
     */
    private ISearchController searchController;
    /**
     * the server side saved input
     */
    private String input;
    /**
     * keywords list
     */
    private Map<String, String> keywords = new LinkedHashMap<>();

    /**
     * performs a logic to decide if new keywords might be loaded.
     * keywords will be loaded if keyword list is empty
     */
    public void initKeywords() {
        if (keywords.isEmpty()) {
            // A null input makes loadKeywords build an unfiltered query.
            loadKeywords(null);
        }
    }

    /**
     * loads keywords from solr server
     *
     * @param input for auto complete search
     */
    private void loadKeywords(String input) {
        // The map is cleared before searching, so the old keywords are gone even if the search
        // throws.
        keywords.clear();
        SHIQuery query;
        if (input == null || input.isEmpty()) {
            query = new SHIQuery();
        } else {
            query = new SHIQuery(input);
        }
        // Only facets are needed, so zero rows keeps the response small.
        query.setRows(0);
        SHIQueryResults results = searchController.searchWithSave(query);
        List<SHIFacet> facets = results.getFacets();
        if (!facets.isEmpty()) {
            // Only the first facet of the response feeds the keywords; later facets are ignored.
            List<SHIFacetCount> counts = facets.get(0).getCounts();
            for (SHIFacetCount c : counts) {
                // The key is the display name without its prefix; two names that match after the
                // prefix is removed keep only the last value.
                keywords.put(removePrefix(c.getDisplayName()), c.getName());
            }
        }
    }

    /**
     * checks if a new auto complete search must be performed
     *
     * @param input the current input from ui
     */
    public void passCurrentInput(String input) {
        // A repeated identical input does not trigger a new search, and a null input keeps the
        // previous keywords.
        if (input != null && (this.input == null || !this.input.equals(input))) {
            this.input = input;
            loadKeywords(this.input);
        }
    }

    /**
     * removes the prefix up to and including the first '_'
     */
    protected String removePrefix(String displayName) {
        // The limit of 2 splits only at the first '_', for example "a_b_c" gives "b_c"; a name
        // without '_' is returned unchanged.
        String[] nameParts = displayName.split("_", 2);
        if (nameParts.length == 2) {
            return nameParts[1];
        } else {
            return displayName;
        }
    }


    /**
     * needed for remote search for @fieldname auto completion
     * @param searchController the searchController that will be injected
     */
    @Override
    public void setSearchController(ISearchController searchController) {
        this.searchController = searchController;
    }

    /**
     * result getter (ui refresh)
     */
    public Map<String, String> getKeywords() {
        return keywords;
    }
}
