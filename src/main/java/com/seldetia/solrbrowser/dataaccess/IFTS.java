/*
 * Full-text search contract that turns a query into the application's result type; a deprecated
 * variant returns the raw SolrJ response instead.
 */
package com.seldetia.solrbrowser.dataaccess;

import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;

import org.apache.solr.client.solrj.response.QueryResponse;

public interface IFTS extends IDataAccess {
    public SHIQueryResults search(SHIQuery query);
    @Deprecated
    public QueryResponse searchWithSolrResult(SHIQuery query);
}
