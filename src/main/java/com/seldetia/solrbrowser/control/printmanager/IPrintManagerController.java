package com.seldetia.solrbrowser.control.printmanager;

import com.seldetia.solrbrowser.model.print.IPrintDocument;
import com.seldetia.solrbrowser.model.tree.ITreeNodeData;

import java.util.List;
import java.util.Set;

/**
 * Holds the documents chosen for printing along with their wrapping possible documents and
 * selected subdocuments.
 */
public interface IPrintManagerController {

	/**
	 * Adds the given document to the PrintManager document list.
	 * @param document : the document to add
	 */
	void addDocument(IPrintDocument document);

	/**
	 * Returns a list of parents (referenced by their SolrID) to the printing documents.
	 * @param allowDuplicates : if true, the result list may contain duplicates.
	 * @return list of the referencing document IDs
	 */
	List<String> getSrcDocumentList(boolean allowDuplicates);

	/**
	 * Manages subdocuments of the document identified by the given id.
	 * @param idToManage : WARNING!!!
	 * 		This Id MUST be the same id as in the Printing Document! 
	 * 		Do not use the wrapping Document ID from the PossibleDocument!
	 * @param add : true -> add, false -> remove
	 */
	void manageSubDocuments(String idToManage, boolean add);

	
	/**
	 * Returns a list of the IPrintDocuments in the PrintingDocumentList.
	 * @param withPossibleDocs : if true, the result will also contain the wrapping documents
	 * @return the printing documents
	 */
	List<IPrintDocument> getPrintingDocument(boolean withPossibleDocs);

	/**
	 * Removes all possibledocument ids from the given list in the PrintDocuments. Returns true, if the list is empty after removal.
	 * @param printDocIDsToRemove
	 * @return true, if the list of PrintDocuments is empty
	 */
	boolean removePrintingDocument(Set<String> printDocIDsToRemove);

	/**
	 * Gets the Hits matching id in the List of documents to display.
	 * @param id : is the Document ID to search for in the document list
	 * @return the Hit for the given id
	 */
	ITreeNodeData getSingleDocument(String id);

	/**
	 * Returns true, if the printing document list is empty.
	 * @return true, if the printing document list is empty.
	 */
	boolean isPrintingDocumentEmpty();

	/**
	 * removes the given IPrintDocument from the list of documents printed out.
	 * @param printDocument
	 */
	boolean removePrintDoc(IPrintDocument printDocument);
	/**
	 * removes the given IPrintDocumentID from the list of documents printed out.
	 * @param printDocId
	 */
	boolean removePrintDoc(String printDocId);

	/**
	 * Gets the last set message
	 * @return the last set message
	 */
	String getMessage();

	/**
	 * Returns true, if a message is set.
	 * @return true, if a message is set.
	 */
	boolean hasMessage();

	/**
	 * Returns the maximum count of documents that can be added to this manager.
	 * @return -1 : unlimited, a number greater than 0 : the amount of documents
	 */
	int getMaxDocCount();

	/**
	 * Returns a textual summary of the current list state.
	 */
	String getListStatus();

	/**
	 * Resets the printmanager to empty status. no document should be left inside.
	 */
	void reset();

	/**
	 * removes all selections of possibledocumentId from the printing document identified by printdocumentId
	 * @param printdocumentId
	 */
	void doPartialHandling(String printdocumentId);
}
