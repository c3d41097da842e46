/*
 * String constants naming document fields, grouped by the FTS_ and CDP_ prefixes, that other code
 * uses as map keys.
 */
package com.seldetia.solrbrowser.model.impl;

public class FieldKeys {

	public static final String FTS_ID = "id";
	public static final String FTS_SRC = "src";
	public static final String FTS_ANCHOR = "aname";
	public static final String FTS_ALIAS_CHAIN="aliasChain";
	public static final String FTS_LINKS_ID_LIST="links_id_list";
	public static final String FTS_DLC_LINKS_ID="dlc_links_id";
	public static final String FTS_PRODUCT_ID="product_meta_mk";
	
        /**
         * Several constants across both groups share the value id.
         */
        public static final String CDP_ID = "id";
	public static final String CDP_SRC = "src";
	public static final String CDP_ANCHOR = "anchor";
	public static final String CDP_ALIAS = "alias";
	public static final String PRODUCT_ID = "id";
}
