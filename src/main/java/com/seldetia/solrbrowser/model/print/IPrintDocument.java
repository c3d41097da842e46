/*
 * Declares a print document's title, alias, alias chain, source and item counter with getters and
 * setters; the document name has a getter but no setter here.
 */
package com.seldetia.solrbrowser.model.print;

public interface IPrintDocument {

	public String getTitle();

	public String getDocumentAlias();

	public String getDocumentName();

	public String getDocumentAliasChain();

	public String getSrc();

	public String getItemCounter();

	public void setTitle(String title);

	public void setSrc(String src);

	public void setDocumentAliasChain(String documentAliasChain);

	public void setDocumentAlias(String documentAlias);

	public void setItemCounter(String itemCounter);
}
