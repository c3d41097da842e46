/*
 * Concrete subclass that takes all its edit behaviour from ASolrDDBEdit unchanged.
 */
package com.seldetia.solrbrowser.dataaccess.edit.impl;

public class DDBEditImpl extends ASolrDDBEdit {
}
