/*
 * Concrete subclass of ASolrFTSEdit that adds and overrides nothing.
 */
package com.seldetia.solrbrowser.dataaccess.edit.impl;

public class FTSEditImpl extends ASolrFTSEdit {
}
