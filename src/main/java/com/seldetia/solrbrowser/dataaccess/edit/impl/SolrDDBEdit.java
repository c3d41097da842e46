/*
 * Concrete subclass of ASolrDDBEdit that inherits all edit behaviour unchanged.
 */
package com.seldetia.solrbrowser.dataaccess.edit.impl;

public class SolrDDBEdit extends ASolrDDBEdit {

}
