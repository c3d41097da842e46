package com.seldetia.solrbrowser.model.print.impl;

import java.util.Objects;

/**
 * A print list entry for a part of a document: the part starts at the anchor, and the entry
 * knows the alias chain of its parent node.
 */
public class PartialPrintDocumentImpl extends PrintDocumentImpl {

	private String anchor;
	private String parentAliasChain;

	public String getAnchor() {
		return anchor;
	}

	public void setAnchor(String anchor) {
		this.anchor = anchor;
	}

	public String getParentAliasChain() {
		return parentAliasChain;
	}

	public void setParentAliasChain(String parentAliasChain) {
		this.parentAliasChain = parentAliasChain;
	}

	/**
	 * Parts of the same document are equal only with the same anchor.
	 */
	@Override
	public boolean equals(Object obj) {
		// The cast relies on super.equals having matched the exact class, and && skips it when
		// that fails. parentAliasChain is not compared.
		return super.equals(obj) && Objects.equals(anchor, ((PartialPrintDocumentImpl) obj).anchor);
	}

	@Override
	public int hashCode() {
		// Anchor is added on top of the parent hash so equal parts keep equal hashes.
		return Objects.hash(super.hashCode(), anchor);
	}
}
