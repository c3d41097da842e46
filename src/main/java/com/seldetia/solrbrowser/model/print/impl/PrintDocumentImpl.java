package com.seldetia.solrbrowser.model.print.impl;

import com.seldetia.solrbrowser.model.print.IPrintDocument;
import com.seldetia.solrbrowser.util.impl.FileUtil;

import java.util.Objects;

/**
 * A document on the print list: its source (document id), title, tree node (alias and alias
 * chain) and item counter, which gives its position in the printed output.
 */
public class PrintDocumentImpl implements IPrintDocument {

	private String title;
	private String src;
	private String documentAlias;
	private String documentAliasChain;
	private String itemCounter;

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getSrc() {
		return src;
	}

	@Override
	public void setSrc(String src) {
		this.src = src;
	}

	@Override
	public String getDocumentAlias() {
		return documentAlias;
	}

	@Override
	public void setDocumentAlias(String documentAlias) {
		this.documentAlias = documentAlias;
	}

	@Override
	public String getDocumentAliasChain() {
		return documentAliasChain;
	}

	@Override
	public void setDocumentAliasChain(String documentAliasChain) {
		this.documentAliasChain = documentAliasChain;
	}

	@Override
	public String getItemCounter() {
		return itemCounter;
	}

	@Override
	public void setItemCounter(String itemCounter) {
		this.itemCounter = itemCounter;
	}

	/**
	 * The file name of the source, e.g. "doc1.html" for src "a/b/doc1.html"; null without a
	 * source.
	 */
	@Override
	public String getDocumentName() {
		return src == null ? null : FileUtil.getFileName(src);
	}

	/**
	 * Two entries are equal when they print the same source from the same tree node.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// getClass, not instanceof, so a PartialPrintDocumentImpl never equals a
		// PrintDocumentImpl. This keeps equals symmetric with the subclass's anchor check.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		PrintDocumentImpl other = (PrintDocumentImpl) obj;
		// title, documentAlias and itemCounter are ignored, so the same source from the same chain
		// added twice with different counters counts as one entry.
		return Objects.equals(src, other.src) && Objects.equals(documentAliasChain, other.documentAliasChain);
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields equals compares. The subclass adds anchor on top.
		return Objects.hash(src, documentAliasChain);
	}
}
