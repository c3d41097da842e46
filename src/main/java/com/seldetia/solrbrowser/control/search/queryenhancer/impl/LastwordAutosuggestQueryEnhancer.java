package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.util.entry.ConfigEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIFacetQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Provides autosuggest / autocomplete support by looking at the last word of the search string.
 * This query enhancer handles all autosuggest parameters defined in {@link PropertieEntry}.
 */
public class LastwordAutosuggestQueryEnhancer extends Controller implements ISHIQueryEnhancer {

    private static final ISHILogger LOGGER = ShiLoggerFactory
                    .getLogger(LastwordAutosuggestQueryEnhancer.class);

    private String name = KeywordAutosuggestQueryEnhancer.class.getSimpleName();

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void enhance(SHIQuery query) {

      String search = getParam("search");

      if (StringUtil.isNullOrEmpty(search)) {
        return;
      }

      // separate search string by whitespace
      List<String> searchTerms = List.of(search.split("\\s"));

      // take the last word from the search terms
      String lastTerm = searchTerms.get(searchTerms.size() - 1);

      // The minimum length keeps very short prefixes from firing facet queries; the property must
      // hold an Integer.
      if (lastTerm.length() < ((Integer) getProperty((ConfigEntry) PropertieEntry.AUTOSUGGEST_MINLENGTH)).intValue()) {
        // return early as the last term is shorter than the desired minimum length
        return;
      }

      try {

        // copy search terms except for the last one and generate filter queries from them
        for (String fieldName : getProperty(PropertieEntry.AUTOSUGGEST_FIELDS)) {

          SHIFilterQueryContainer shiFilterQueryContainer = new SHIFilterQueryContainer();
          // Every complete word filters each field separately, so suggestions stay within
          // documents that contain the earlier words.
          searchTerms.subList(0, searchTerms.size() - 1).stream().forEach(term -> {
            SHIFilterQuery fq = new SHIFilterQuery(fieldName, term);
            shiFilterQueryContainer.addFilterQueryEntry(fq);
          });

          // build facet query
          // including filter query, if any
          // using lowercased last term for prefix match
          SHIFacetQuery facetQuery = new SHIFacetQuery(fieldName);
          facetQuery.setPrefix(StringUtils.lowerCase(lastTerm));

          // With only one word there are no filters, so no query is attached to the facet.
          if (searchTerms.size() > 1) {
            facetQuery.setQuery(shiFilterQueryContainer.toFqString());
          }

          facetQuery.setLimit((Integer) getProperty((ConfigEntry) PropertieEntry.AUTOSUGGEST_FACET_LIMIT));

          query.addFacetAPIQuery(facetQuery);

        }

      } catch (Exception e) {
        // Errors are logged and swallowed; facet queries added before the failure stay on the
        // query.
        LOGGER.error("Exception in trying to enhance KeywordAutosuggestQueryEnhancer.enhance(...) method.", e);
        return;
      }

    }

}
