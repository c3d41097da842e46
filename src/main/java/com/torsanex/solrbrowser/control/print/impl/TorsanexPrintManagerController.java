/*
 * Adds every sub-document below the current tree alias to the print list, as PrintDocumentImpl
 * entries copied from each node's title, document ID, counter and alias data. An entry is skipped
 * when the list already holds one with the same src (document ID) or when canBePrinted rejects it,
 * so repeated calls add no duplicates.
 */
package com.torsanex.solrbrowser.control.print.impl;

import com.seldetia.solrbrowser.control.printmanager.impl.PrintManagerController;
import com.seldetia.solrbrowser.control.tree.ITreeDataController;
import com.seldetia.solrbrowser.model.print.IPrintDocument;
import com.seldetia.solrbrowser.model.print.impl.PrintDocumentImpl;
import com.seldetia.solrbrowser.model.tree.ITreeNodeData;

import java.util.List;

public class TorsanexPrintManagerController extends PrintManagerController {
	
	public void addCurrentDocumentWithSubNodes() {
		ITreeDataController tree = getTreeController();
		String currentAlias = tree.getParam("alias");
		List<ITreeNodeData> nodesToPrint = tree.getAllSubDocuments(currentAlias);
		// A null result from the tree controller leaves the print list untouched.
		if(nodesToPrint != null) {
			nodesToPrint.forEach(node -> {
				PrintDocumentImpl printDoc = new PrintDocumentImpl();
				printDoc.setTitle(node.getTitle());
				printDoc.setSrc(node.getDocID());
				printDoc.setItemCounter(node.getItemCounter());
				printDoc.setDocumentAlias(node.getAlias());
				printDoc.setDocumentAliasChain(node.getAliasChain());
				List<IPrintDocument> printList = this.getPrintingDocument(false);
				boolean isAlreadyInList = printList.stream().anyMatch(doc -> doc.getSrc().equals(printDoc.getSrc()));
				if (!isAlreadyInList && this.canBePrinted(printDoc)) {
					printList.add(printDoc);
				}
			});
		}
	}

}
