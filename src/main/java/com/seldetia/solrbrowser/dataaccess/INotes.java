/*
 * Notes store contract: search notes, save one or many SolrJ input documents with success reported
 * as a boolean, and delete by document id or by a query string.
 */
package com.seldetia.solrbrowser.dataaccess;

import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;

import java.util.Collection;

import org.apache.solr.common.SolrInputDocument;

public interface INotes extends IDataAccess {
    public SHIQueryResults search(SHIQuery query);
    public boolean save(SolrInputDocument note);
    public void deleteById(String docId);
    public void deleteByQuery(String qString);
    public boolean save(Collection<SolrInputDocument> notes);
}
