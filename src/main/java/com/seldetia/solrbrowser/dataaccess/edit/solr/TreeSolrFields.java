/*
 * Lists the Solr field names of tree documents as string constants and groups some of them into
 * two arrays for callers to iterate over.
 */
package com.seldetia.solrbrowser.dataaccess.edit.solr;

public class TreeSolrFields {

	    public static final String ID = "id";
	    public static final String ALIAS = "alias";
	    public static final String ALIAS_CHAIN = "aliasChain";
	    public static final String ALIAS_CHAIN_STRING = "aliasChainString";
	    public static final String PARENT_ALIAS_CHAIN = "parentAliasChain";
	    public static final String ITEM_COUNTER = "itemCounter";
	    public static final String DOC_COUNTER = "docCounter";
	    public static final String HAS_MORE_DOCS = "hasMoreDocs";
	    public static final String IMGO = "imgo";
		public static final String IMGC = "imgc";
	    public static final String TITLE = "title";
	    public static final String SRC = "src";
	    public static final String COLOR = "color";
	    public static final String CODE = "code";
	    public static final String ANCHOR = "anchor";
	    public static final String LEVEL = "level";
	    public static final String DOC_ID = "docid";
	    public static final String CARGO = "cargo";
	    public static final String DEMO = "demo";
	    public static final String TYPE = "type";
	    public static final String TS = "ts";
	    public static final String HAS_CHILDREN = "hasChildren";
	    public static final String USER = "user";
	    public static final String COMPANY = "company";
	    public static final String SEOURL = "seourl";
	    public static final String TOTAL_CHILD_COUNT = "totalChildCount";
		
		/**
		 * Holds 14 of the 26 names above; id, alias, aliasChainString, imgo, imgc, color, code,
		 * cargo, demo, ts, seourl and totalChildCount are left out.
		 */
		public static final String[] UPDATE_FIELDS = {				
				ALIAS_CHAIN,
				PARENT_ALIAS_CHAIN,
				ITEM_COUNTER,
				DOC_COUNTER,
				HAS_MORE_DOCS,
				TITLE,
				SRC,
				ANCHOR,
				LEVEL,
				DOC_ID,
				TYPE,
				HAS_CHILDREN,
				USER,
				COMPANY
				};
		
		/**
		 * SolrUtil.convertSolrDocumentToSolrInputDocument skips every field whose name is a key of
		 * its copyFields map, so passing these names there keeps aliasChainString out of the built
		 * input document.
		 */
		public static final String[] COPY_FIELDS = {				
				ALIAS_CHAIN_STRING
				};
}
