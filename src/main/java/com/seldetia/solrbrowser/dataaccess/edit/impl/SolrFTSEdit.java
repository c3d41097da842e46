/*
 * Concrete subclass of ASolrFTSEdit with no members; deprecation warnings are suppressed.
 */
package com.seldetia.solrbrowser.dataaccess.edit.impl;

@SuppressWarnings("deprecation")
public class SolrFTSEdit extends ASolrFTSEdit {
}
