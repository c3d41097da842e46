/*
 * Declares one lookup that returns a named meta value for a document id.
 */
package com.seldetia.solrbrowser.control.document;

public interface IAllVersionCompatibleDocController {

	public String getMeta(String docId, String metaname);

}
