package com.seldetia.solrbrowser.model.query;

import org.apache.solr.client.solrj.SolrQuery;

public interface IDocTransformerInstruction {

	/**
	* This method applies the function to the Solr query. If you're in need of
	* configuring your instruction, please put this logic into the default
	* constructor of your class.
	*/
    public void apply(SolrQuery query);
}
