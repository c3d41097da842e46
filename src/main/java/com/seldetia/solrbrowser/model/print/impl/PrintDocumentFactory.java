/*
 * Creates PrintDocumentImpl instances holding only the given title and alias chain; a
 * configuration provider can be injected through its setter.
 */
package com.seldetia.solrbrowser.model.print.impl;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.model.print.IPrintDocument;
import com.seldetia.solrbrowser.model.print.IPrintDocumentFactory;

public class PrintDocumentFactory implements IPrintDocumentFactory{

	private IConfigurationServiceProvider configuration;
	
	public IConfigurationServiceProvider getConfiguration() {
		return configuration;
	}

	public void setConfiguration(IConfigurationServiceProvider configuration) {
		this.configuration = configuration;
	}

	@Override
	public IPrintDocument createPrintDocument(String documentAliasChain, String title) {
		// A null alias chain yields null instead of a document; a null title is accepted and
		// stored as is, and source, alias and item counter stay unset.
		if(documentAliasChain == null){
			return null;
		}
		
		PrintDocumentImpl printDocument = new PrintDocumentImpl();
		printDocument.setTitle(title);
		printDocument.setDocumentAliasChain(documentAliasChain);
		
		return printDocument;
	}

}
