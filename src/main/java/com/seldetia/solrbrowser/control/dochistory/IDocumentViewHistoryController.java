package com.seldetia.solrbrowser.control.dochistory;

/**
 * History of viewed documents, bounded by getMaxEntries, with getMaxDisplayedEntries as a separate
 * display limit.
 */
public interface IDocumentViewHistoryController extends ILinkCacheController {

	int getMaxEntries();
	
	int getMaxDisplayedEntries();

	void addLink(String title, String alternateText);
	
	void addLink(String alias, String docId, String anchor, String alternateTextField, String breadcrumb);
	
	/**
	 * Adds a link Item to the list of displayed history items
	 * @param alias The alias/id of the referenced document-part on the compartmentdocuments.
	 * @param docId The docId of the document (or null) 
	 * @param anchor The anchor (segment) of the document
	 * @param alternateTextField The alternateTextField of the document-part
	 * @param additionalInfo The additionalInfo (should be used as a filed to the model Meta property if nessessary)
	 * @param breadcrumb The breadcrumb this document records to
	 */
	void addLink(String alias, String docId, String anchor, String alternateTextField, String additionalInfo, String breadcrumb);
}
