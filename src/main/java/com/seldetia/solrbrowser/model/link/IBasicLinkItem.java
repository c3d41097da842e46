/*
 * Contract for a link's core text: title, document id, alias, document type and anchor, each
 * readable and writable.
 */
package com.seldetia.solrbrowser.model.link;

public interface IBasicLinkItem {

	String getTitle();

	void setTitle(String title);

	String getDocId();

	void setDocId(String docId);

	String getAlias();

	void setAlias(String alias);

	String getDocType();

	void setDocType(String docType);

	String getAnchor();

	void setAnchor(String anchor);
}
