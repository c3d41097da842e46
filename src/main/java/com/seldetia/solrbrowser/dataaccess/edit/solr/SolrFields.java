/*
 * Holds Solr field-name string constants shared by callers, with a nested deprecated set that adds
 * more names on top of the shared ones.
 */
package com.seldetia.solrbrowser.dataaccess.edit.solr;

public class SolrFields {

	public static final String ID = "id";
	public static final String ALIAS = "alias";
	public static final String ALIASCHAIN = "aliasChain";
	public static final String USER = "user";
	public static final String COMPANY = "company";
	
	/**
	 * Extends SolrFields, so names like ID and USER are also reachable through this nested class
	 * alongside its own.
	 */
	@Deprecated
	public class FTSSolrFields extends SolrFields{
		
		public static final String ITEM_COUNTER = "itemcounter_fts";
		public static final String DOC_ID = "src";
		public static final String KEYWORDS = "stichwort";
		public static final String CATEGORY = "category";
		public static final String LATEST = "latest";
		public static final String TITLE = "title";
		public static final String WERK = "werk";
		public static final String SCAFFOLD_NAME = "scaffold";
		
	}
}
