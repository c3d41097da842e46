/*
 * Declares creating a print document from an alias chain and a title.
 */
package com.seldetia.solrbrowser.model.print;

public interface IPrintDocumentFactory {

	public IPrintDocument createPrintDocument(String documentAliasChain, String title);
}
