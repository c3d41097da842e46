package com.seldetia.solrbrowser.model.link.impl;

import com.seldetia.solrbrowser.model.link.IBasicLinkItem;

import java.util.Objects;

/**
 * A link to a document, given by any of alias (tree node), document id, document type and
 * anchor, together with its title.
 */
public class BasicLinkItem implements IBasicLinkItem {

	private String title;
	private String docId;
	private String alias;
	private String docType;
	private String anchor;

	/**
	 * Every field starts null.
	 */
	public BasicLinkItem() {
	}

	/**
	 * The argument order is alias, docId, docType, anchor, title, not the field order. Swapped
	 * String arguments still compile.
	 */
	public BasicLinkItem(String alias, String docId, String docType, String anchor, String title) {
		this.alias = alias;
		this.docId = docId;
		this.docType = docType;
		this.anchor = anchor;
		this.title = title;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getDocId() {
		return docId;
	}

	@Override
	public void setDocId(String docId) {
		this.docId = docId;
	}

	@Override
	public String getAlias() {
		return alias;
	}

	@Override
	public void setAlias(String alias) {
		this.alias = alias;
	}

	@Override
	public String getDocType() {
		return docType;
	}

	@Override
	public void setDocType(String docType) {
		this.docType = docType;
	}

	@Override
	public String getAnchor() {
		return anchor;
	}

	@Override
	public void setAnchor(String anchor) {
		this.anchor = anchor;
	}

	/** Two links are the same when they point at the same place: alias, document id and anchor. */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// instanceof rather than getClass, so a LinkItem or NavigableLinkItem equals a
		// BasicLinkItem with the same alias, docId and anchor.
		if (!(obj instanceof BasicLinkItem)) {
			return false;
		}
		BasicLinkItem other = (BasicLinkItem) obj;
		// title and docType are ignored, so links differing only in them collapse in a set.
		return Objects.equals(alias, other.alias) && Objects.equals(docId, other.docId) && Objects.equals(anchor, other.anchor);
	}

	@Override
	public int hashCode() {
		// This must hash exactly the fields equals compares. A field added to one needs adding to
		// the other.
		return Objects.hash(alias, docId, anchor);
	}
}
