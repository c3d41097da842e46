/*
 * Contract for alphabetical browsing of the index. Lookups keyed by a starting letter and a
 * metadata field return keyword facet counts, keyword and category display elements, and matching
 * documents. Request parameter accessors supply the letter, letter ID, metadata field and browsing
 * keyword that callers pass into those lookups. It declares behaviour only and holds no state.
 */
package com.seldetia.solrbrowser.control.indexsearch;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.model.indexsearch.IndexDisplayElement;
import com.seldetia.solrbrowser.model.query.SHIHitItem;
import com.seldetia.solrbrowser.model.query.facet.SHIFacetCount;
import com.seldetia.solrbrowser.model.query.sort.impl.SHISortClause;

import java.util.List;

public interface IKeySearchController {

    /**
     * Keyword counts for values of solrMetaField that belong to the given letter.
     */
    List<SHIFacetCount> getKeyWordsForLetter(String letter, String solrMetaField);

    List<SHIHitItem> getDocuments(String metaField, String letter, int rows, SHISortClause sSort);

    /**
     * Generic request parameter lookup by name, alongside the specific accessors below.
     */
    String getParam(String string);

    String getInitialLetter();

    List<IndexDisplayElement> getCategories(String metaField, String letter, SHISortClause sSort);

    List<IndexDisplayElement> getKeywords(String currentMetaField, String letter, SHISortClause sSort);

    List<SHIHitItem> getDocumentsForKeyWord(String keyword, String metaField, SHISortClause sSort);

    List<SHIHitItem> getDocumentsForCategory(String keyword, String metaField, SHISortClause sSort);

    IConfigurationServiceProvider getConfiguration();

    /**
     * Lets callers check whether a letter has entries before fetching keywords or documents for
     * it.
     */
    boolean hasKeywords(String letter, String metaField);

    String getParamLetterID();

    String getParamLetter();

    String getParamSolrMetaField();

    String getParamBrowsingKeyWord();

    /**
     * Get metadata from a document.
     * @param docId ID of the document.
     * @param fieldName The field which contains the metadata.
     * @return The metadata as String.
     */
    String getMetaForDoc(String docId, String fieldName);
}
