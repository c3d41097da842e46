/*
 * Hooks that add fields to a Solr input document; each overload by default forwards to the one
 * with fewer arguments, so an implementer overrides only the variant it needs, and the
 * one-argument form does nothing.
 */
package com.seldetia.solrbrowser.control.textmarker.enhancer;

import com.seldetia.solrbrowser.model.textmarker.TextmarkerInfo;

import org.apache.solr.common.SolrInputDocument;

public interface ITextmarkerSolrDocEnhancer {

    default void enhance(SolrInputDocument doc) {
        // default empty
    }

    default void enhance(SolrInputDocument doc, int index) {
        enhance(doc);
    }

    default void enhance(SolrInputDocument doc, int index, TextmarkerInfo info) {
        enhance(doc, index);
    }
}
