/*
 * Declares a document identified solely by a string id.
 */
package com.seldetia.solrbrowser.newauth.model.document;

public interface SHIDocument {
	String getDocId();
}
