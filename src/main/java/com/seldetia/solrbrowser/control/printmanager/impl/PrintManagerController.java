package com.seldetia.solrbrowser.control.printmanager.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.printmanager.IPrintManagerController;
import com.seldetia.solrbrowser.control.tree.ICheckboxTreeListener;
import com.seldetia.solrbrowser.control.tree.impl.TreeDataController;
import com.seldetia.solrbrowser.model.print.IPrintDocument;
import com.seldetia.solrbrowser.model.print.impl.PartialPrintDocumentImpl;
import com.seldetia.solrbrowser.model.print.impl.PrintDocumentImpl;
import com.seldetia.solrbrowser.model.tree.IStatefulTreeNode;
import com.seldetia.solrbrowser.model.tree.ITreeNodeData;
import com.seldetia.solrbrowser.model.tree.ITreeNodeStatus;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.util.impl.ValueRef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Manager for all Documents that will be created by the Print-Controller.
 *
 * <h2>Presumptions</h2>
 *
 * <ul>
 * <li>You have to identify the documents to print by an alias since a document
 * (docId) can be stored in more than one aliasses in the tree</li>
 * <li>There are aliasses for documents (and metadata) and aliasses for
 * containers</li>
 * </ul>
 */
public class PrintManagerController extends Controller implements IPrintManagerController, ICheckboxTreeListener {

	/** Instanz des Loggers */
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(PrintManagerController.class);

	private static final String  STATUS_TEMPLATE = "<span class=\"%CLASS%\" style=\"filter: brightness(%BRIGHTNESS%);\">%CONTENT%</span>%SCRIPT%";
	private static final String  STATUS_DELIMITER = " / ";
	private static final String  STATUS_DEFAULT_STYLECLASS = "printlistStatus";
	private static final String  STATUS_MAX_STYLECLASS = "printlistStatusMax";
	private static final String  ERROR_JS = "<script>simulateInfoHover();</script>";

	private static final String  PROPERTY_PREFIX = "com.seldetia.solrbrowser.printmanager.";
	private static final String  PROPERTY_MAX_DOC_COUNT = PROPERTY_PREFIX + "MAX_DOC_COUNT";
	private static final String  PROPERTY_HANDLE_PARTIALS = PROPERTY_PREFIX + "handlePartialDocuments";
	private static final int     MAX_DOC_COUNT_DEFAULT = 1000;

	/** Zugriff auf die Dokumentenverwaltung für den Aufbau des Baums */
	private TreeDataController treeController;

	/** List of all documents which still need to get printed */
	private List<IPrintDocument> printingDocumentList = new ArrayList<>();

	/** Whether printingDocumentList is currently sorted */
	private boolean isListSorted = false;

	/** Message about the Document-Handling */
	private String message;
	
	/** did the last try to add a document fail? */
	private boolean addFailed = false;

	/** predicates that define whether a document can be added to the printing list */
	private Collection<Predicate<String>> printPredicates = new ArrayList<>();
	
	
	public TreeDataController getTreeController() {
		return treeController;
	}

	public void setTreeController(TreeDataController controller) {
		this.treeController = controller;
		this.treeController.setCheckboxTreeListener(this);
	}

	@Override
	public List<String> getSrcDocumentList(boolean sorted) {
		
		List<String> srcList = new ArrayList<>();
		
		List<IPrintDocument> docList = getPrintingDocument(sorted);
		
		//if there are forcedPartialDocuments drop all partial parents
		if (getConfiguration().getBoolean(PROPERTY_HANDLE_PARTIALS, false)) {
			cleanupPrintingDocList(docList);
		}
		
		for(IPrintDocument current : docList) {
			if (getConfiguration().getBoolean(PROPERTY_HANDLE_PARTIALS, false) && current instanceof PartialPrintDocumentImpl) {
				if (((PartialPrintDocumentImpl)current).getAnchor() == null) {
					srcList.add(current.getSrc());
				} else {
					// With partial handling the anchor is appended as a URL fragment, e.g. src
					// "doc1" with anchor "sec2" gives "doc1#sec2".
					srcList.add(current.getSrc() + "#" + ((PartialPrintDocumentImpl)current).getAnchor());
				}
			} else {
				srcList.add(current.getSrc());
			}
		}

		return srcList;
	}

	/**
	 * Entfernt Parent-Elemente, sofern die Children bei gesetztem HandlePArtialDocuments-Parameter ebenfalls zum PrintingDocumentsList gehören,
	 * 
	 */
	private void cleanupPrintingDocList(List<IPrintDocument> docList) {
		
		Set<IPrintDocument> partialList  = new HashSet<IPrintDocument>();
		
	  // Compares every pair, so the cost is quadratic in the list size. When doc lies below elem
	  // (elem's chain plus "/" prefixes doc's chain), the parent elem is dropped if its node is
	  // PARTIALCHECKED, otherwise the child doc is dropped.
	  for(IPrintDocument doc : docList) {
		  for(IPrintDocument elem : docList) {
			  //compare only with other elements
			  if(!doc.getDocumentAliasChain().equals(elem.getDocumentAliasChain())) {
				  // The trailing "/" keeps a sibling such as "a/bc" from counting as a child of
				  // "a/b".
				  if(doc.getDocumentAliasChain().startsWith(elem.getDocumentAliasChain() + "/")) {
					  if(treeController.getCheckedStatesForNodeAndParents(elem.getDocumentAlias()).get(elem.getDocumentAlias()).equals(ITreeNodeStatus.CheckedState.PARTIALCHECKED)) {
						  partialList.add(elem);
					  }
					  else {
						  partialList.add(doc);
					  }
				  }
			  }
			  
		  }
	  }
	  // Removal happens after both loops so the list is not changed while it is being iterated.
	  docList.removeAll(partialList);
	  
	  
	}

	/**
	 * Adds a document and, if it is a folder, its child documents to the print list.
	 */
	@Override
	public void addDocument(IPrintDocument document) {
		this.message = null;

		if (document == null) {
			return;
		}
		// The limit is tested before the document and its children are added, so children added
		// below can push the list past MAX_DOC_COUNT; only the next call is refused.
		if (this.printingDocumentList.size() >= getConfiguration().getInt(PROPERTY_MAX_DOC_COUNT,
				MAX_DOC_COUNT_DEFAULT)) {
			logDocOverflow();
			return;
		}

		//Add Document
		addToPrintList(document);

		//If a Folder is added all children documents has to get added as well conditionally
		if (StringUtils.isNotEmpty(document.getDocumentAlias())) {
			IStatefulTreeNode treeNode = this.treeController.getNode(document.getDocumentAlias(), true);
			// The alias chain is copied from the tree node because cleanupPrintingDocList and
			// removePrintingDocument match documents by chain, not by alias.
			document.setDocumentAliasChain(treeNode.getData().getAliasChain());//Additional logic uses "aliasChain"

			if (treeNode.getData().hasChildren()) {
				List<IStatefulTreeNode> nodes = this.treeController.getChildren(treeNode.getData(), true);
				nodes.forEach(node -> {
					PrintDocumentImpl printDoc = new PrintDocumentImpl();
					printDoc.setTitle(node.getData().getTitle());
					printDoc.setSrc(node.getData().getDocID());
					printDoc.setItemCounter(node.getData().getItemCounter());
					printDoc.setDocumentAlias(node.getData().getAlias());
					printDoc.setDocumentAliasChain(node.getData().getAliasChain());
					addToPrintList(printDoc);
				});
			}
		}

		// Any add invalidates the sort; getPrintingDocument(true) re-sorts lazily on the next
		// call.
		this.isListSorted=false;

		LOGGER.info("Added document to controller manager, itemCounter: " + document.getItemCounter() + ", document title:" + document.getTitle());
	}

	/**
	 * Adds node to print list if node is not already in it. Also checks the node
	 * in the tree view.
	 *
	 * @param document
	 */
	private void addToPrintList(IPrintDocument document) {
		boolean isAlreadyInList = this.printingDocumentList.stream().anyMatch(doc -> doc.getSrc().equals(document.getSrc()));
		if(isAlreadyInList)
			return;
		// A source already in the list is skipped before the predicates run, so duplicates are
		// detected by src (docId) alone, not by alias; the same docId under two aliases is kept
		// once.
		if(!canBePrinted(document))
			return;
		this.printingDocumentList.add(document);
		// The tree node is checked only when it is not already CHECKED; checking it fires
		// onNodeCheckedToggle, which re-enters manageSubDocuments for this alias.
		if (this.treeController.getNode(document.getDocumentAlias(), true).getStatus().getCheckedState() != ITreeNodeStatus.CheckedState.CHECKED) {
			this.treeController.check(document.getDocumentAlias());
		}
	}

	/**
	 * check whether a document can be added to the printing list
	 *
	 * @param doc the document
	 * @return true if no predicates say otherwise
	 */
	protected boolean canBePrinted(IPrintDocument doc){
		 return printPredicates.stream().noneMatch(pred -> pred.test(doc.getSrc()));
	}

	/**
	 * Sorts this.printingDocumentList once.
	 */
	protected void sortPrintingDocumentList() {
		if (this.isListSorted) {
			return;
		}

		Collections.sort(this.printingDocumentList, new Comparator<IPrintDocument>() {

            @Override
            public int compare(IPrintDocument docA, IPrintDocument docB) {
            	//item counter is in document object, all sorting only uses this if there are actual strings (eg folders get ignored)
    			String itemCounterA = docA.getItemCounter();
    			String itemCounterB = docB.getItemCounter();

    			// Documents without an item counter sort after all documents that have one; two
    			// nulls count as equal.
    			if(itemCounterA == null){
					if(itemCounterB == null){
						return 0;
					}else{
						return 1;
					}
				}else{
					if(itemCounterB == null){
						return -1;
					}
				}

				// Counters of different length are left-padded with '0' so the string comparison
				// matches numeric order, e.g. "9" and "10" become "09" and "10", giving "09" <
				// "10".
				if(itemCounterA.length() != itemCounterB.length()){
					int maxLength = Math.max(itemCounterA.length(), itemCounterB.length());
					itemCounterA = StringUtil.fillUpToLength(itemCounterA, maxLength, '0', true);
					itemCounterB = StringUtil.fillUpToLength(itemCounterB, maxLength, '0', true);
				}
				return itemCounterA.compareTo(itemCounterB);
            }
		});

		// The flag stays set until addDocument clears it; removals keep the order, so they need
		// not clear it.
		this.isListSorted = true;
	}

	@Override
	public List<IPrintDocument> getPrintingDocument(boolean sorted) {
		if (sorted && !this.isListSorted) {
			sortPrintingDocumentList();
		}

		return this.printingDocumentList;
	}

	private boolean isAllTheSameAlias(List<ITreeNodeData> nodes) {
		// An empty, single-element or null list counts as all one alias.
		if(nodes == null || nodes.size() < 2) {
			return true;
		}

		String alias = StringUtil.getStringInstance(nodes.get(0).getAlias());

		for(int i = 1; i < nodes.size(); i++) {
			if(!(alias.equals(nodes.get(i).getAlias()))) {
				return false;
			}
		}

		return true;
	}
	
	

	@Override
	public void manageSubDocuments(String parentAlias, boolean remove) {
		this.message = null;
		int size = this.printingDocumentList.size();
		int maxSize = getConfiguration().getInt(PROPERTY_MAX_DOC_COUNT,
				MAX_DOC_COUNT_DEFAULT);

		List<ITreeNodeData> documents = null;
		// When a docId request parameter is present, only sub documents related to that docId are
		// fetched.
		String currentSrc =  super.getParam("docId");
		//update partialdocument list
		if(!StringUtil.isNullOrEmpty(currentSrc)) {
			documents = this.treeController.getAllSubDocuments(parentAlias, currentSrc);
		}
		else {
			documents = this.treeController.getAllSubDocuments(parentAlias);
		}
		
		int sizeWithSubs = (documents != null) ? size + documents.size() : size;
		
		// On overflow the parent node is unchecked again so the tree does not show documents as
		// selected that were never added; removals are never limited.
		if (!remove && (size >= maxSize || sizeWithSubs >= maxSize)) {
			this.treeController.uncheck(parentAlias);
			logDocOverflow();
			return;
		}

		if (documents == null) {
			return;
		}

		boolean isAllTheSameAlias = isAllTheSameAlias(documents);
		boolean showTypeInTitle = getConfiguration().getBoolean(PROPERTY_PREFIX + "SHOW_TYPE_IN_TITLE", false);
		try {
			Set<String> aliasChainSet = new HashSet<>(documents.size());
			for (ITreeNodeData currentDoc : documents) {

				if (currentDoc.getDocID() == null) {
					continue;
				}

				IPrintDocument newPrintDocument;
				if(getConfiguration().getBoolean(PROPERTY_HANDLE_PARTIALS, false)) {
					newPrintDocument = new PartialPrintDocumentImpl();
				} else {
					newPrintDocument = new PrintDocumentImpl();
					//a favorite refers to another node, which is printed instead
					IStatefulTreeNode referencedNode = "editfavorite".equals(currentDoc.getType())
							? this.treeController.getNode(currentDoc.getDocID(), true) : null;
					
					if (referencedNode != null) {
						currentDoc = referencedNode.getData();
					} else if (isAllTheSameAlias && !remove) {
						List<ITreeNodeData> parents = this.treeController.getParents(currentDoc.getAlias());
						if (parents != null && parents.size() > 1) {
							// Walks upward from the direct parent and replaces the node with each
							// ancestor that has the same docId, stopping at the first one that
							// differs, so the outermost node of a run of equal docIds is printed.
							// The last entry of parents is skipped, as the loop starts at size -
							// 2.
							for (int i = parents.size() - 2; i >= 0; i-- ) {
								ITreeNodeData parentNode = parents.get(i);
								if (!currentDoc.getDocID().equals(parentNode.getDocID())) {
									break;
								}

								currentDoc = parentNode;
							}
						}
					}
				}

				// On removal only the alias chains are gathered; removal runs once after the loop.
				if (remove) {
					aliasChainSet.add(currentDoc.getAliasChain());
					continue;
				}

				String title = StringEscapeUtils.unescapeHtml(currentDoc.getTitle());
				if(showTypeInTitle) {
					title += " (" + currentDoc.getType() + ")";
				}
				// A title longer than the configured length is cut to that length and "..." is
				// added, so the final title can be up to three characters longer.
				int maxTitleLength = getConfiguration().getIntEntry(getPropertyPrefix(), PropertieEntry.PRINTMANAGER_MAX_TITLE_LENGTH);
				if (title != null && title.length() > maxTitleLength) {
					title = title.substring(0, maxTitleLength) + "...";
				}
				newPrintDocument.setTitle(title);
				newPrintDocument.setDocumentAlias(currentDoc.getAlias());
				newPrintDocument.setDocumentAliasChain(currentDoc.getAliasChain());
				newPrintDocument.setSrc(currentDoc.getDocID());
				newPrintDocument.setItemCounter(currentDoc.getItemCounter());
				if(newPrintDocument instanceof PartialPrintDocumentImpl) {
					((PartialPrintDocumentImpl)newPrintDocument).setAnchor(currentDoc.getAnchor());
					((PartialPrintDocumentImpl)newPrintDocument).setParentAliasChain(currentDoc.getParentAliasChain());
				}
	            // contains relies on the equals of the print document classes; addDocument also
	            // skips any entry with the same src.
	            if (this.printingDocumentList.contains(newPrintDocument)) {
	                continue;
	            }

	            // addDocument also checks the tree node, which may fire onNodeCheckedToggle again
	            // and recurse into this method.
	            addDocument(newPrintDocument);

	            // Stops as soon as the limit is reached and sets the overflow message; documents
	            // already added stay in the list.
	            if (this.printingDocumentList.size() >= maxSize) {
	            	logDocOverflow();
	                break;
	            }
	        }

	        if (remove) {
	        	removePrintingDocument(aliasChainSet);
	        }

		} catch (Exception e) {
			LOGGER.error("error managing sub documents", e);
		}

	}

	@Override
	public boolean removePrintingDocument(Set<String> aliassesToRemove) {
		if (aliassesToRemove == null) {
			return false;
		}
		Iterator<IPrintDocument> iterator = this.getPrintingDocument(false).iterator();
		boolean somethingRemoved = false;
		// The loop also ends early when the set is empty; matching is by alias chain.
		while (iterator.hasNext() && !aliassesToRemove.isEmpty()) {
			IPrintDocument currentPrintingDocument = iterator.next();
			if (aliassesToRemove.contains(currentPrintingDocument.getDocumentAliasChain())) {
				iterator.remove();
				somethingRemoved = true;
			}
		}

		return somethingRemoved;
	}

	@Override
	public boolean removePrintDoc(IPrintDocument document) {
		boolean removeAlias = false;

		if (document == null) {
			LOGGER.error("document is null");
			return removeAlias;
		}

		// The list is sorted first, so documents sharing an alias are expected to sit next to each
		// other; only the direct neighbours are checked.
		List<IPrintDocument> docList = this.getPrintingDocument(true);
		if (docList == null) {
			LOGGER.error("got no document list");
			return removeAlias;
		}

		int index = docList.indexOf(document);
		if (index < 0) {
			LOGGER.error("document not in list");
			return removeAlias;
		}
		
		boolean aliasExistsInOtherDocs = false;

		//Check if alias should be removed to uncheck.
		if (index > 0) {//Alias exists also in predecessor -> no removal
			aliasExistsInOtherDocs = docList.get(index-1).getDocumentAlias().equals(document.getDocumentAlias());
		}
		if (!aliasExistsInOtherDocs && index < docList.size() - 1) {//Alias exists also in successor -> no removal
			aliasExistsInOtherDocs = docList.get(index+1).getDocumentAlias().equals(document.getDocumentAlias());
		}

		if (!aliasExistsInOtherDocs) {//Uncheck treenodes
			// When no neighbour shares the alias, only the tree node is unchecked and the document
			// is not removed here; the uncheck is expected to remove it through
			// onNodeCheckedToggle.
			this.treeController.uncheckWithoutChildren(new ValueRef(document.getDocumentAlias()));
		} else  if (!docList.remove(document)) {//Otherwise only remove from document from document list
			LOGGER.error("could not delete document " + document.getDocumentAlias() + "(" + document.getDocumentName() + ")");
			return removeAlias;
		}
		
		
		// True means the alias was unchecked in the tree, not that the document was removed from
		// the list directly.
		removeAlias = !aliasExistsInOtherDocs;
		return removeAlias;
	}
	
	
	public void removePrintDocParents(List<String> aliases) {
		for(String s : aliases) {
		}
	}
	
	public void addPrintDoc(String alias, String docId) {
	}

	@Override
	@Deprecated
	public ITreeNodeData getSingleDocument(String aliasChain) {
		return this.treeController.getSingleDocument(aliasChain);
	}

	@Override
	public boolean isPrintingDocumentEmpty() {
		if (this.printingDocumentList == null || this.printingDocumentList.isEmpty()) {
			return true;
		}
		return false;
	}

	@Override
	public void onNodeCheckedToggle(String alias, Collection<IStatefulTreeNode> checkedAliasses, ITreeNodeStatus.CheckedState newCheckedState) {
		// PARTIALCHECKED and any other state are ignored.
		if (newCheckedState == ITreeNodeStatus.CheckedState.CHECKED) {
			manageSubDocuments(alias, false);
		} else if (newCheckedState == ITreeNodeStatus.CheckedState.UNCHECKED) {
			manageSubDocuments(alias, true);
		}
	}

	@Override
	public String getMessage() {
		return this.message;
	}

	@Override
	public boolean hasMessage() {
		return !StringUtil.isNullOrEmpty(this.message, true);
	}

	/**
	 * Log and set the maximum entries reached message
	 */
	private void logDocOverflow() {
		this.message = getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.PRINTMANAGER_DOC_OVERFLOW_MESSAGE);
		this.addFailed = true;
		LOGGER.info("maximum entries reached");
	}
	
	/**
	 * 
	 * @return Standard-Maximalanzahl an Druckdokumenten
	 */
	@Override
	public int getMaxDocCount() {
		// Returns the built-in default, not the configured MAX_DOC_COUNT.
		return MAX_DOC_COUNT_DEFAULT;
	}
	
	/**
	 * 
	 * @return true, if last try to access was unsuccesfull
	 */
	private boolean hasAddFailed() {
		// Reading the flag resets it, so the error script is rendered in only one status response
		// after a failed add.
		if(addFailed) {
			addFailed = false;
			return true;
		}
		
		return false;
	}
	
	/**
	 * 
	 * @return the created list status for display on the frontend
	 */
	@Override
	public String getListStatus() {
		String content = getPrintingDocument(false).size() + STATUS_DELIMITER + getConfiguration().getInt(PROPERTY_MAX_DOC_COUNT, MAX_DOC_COUNT_DEFAULT);
		String styleClass = getPrintingDocument(false).size() < getConfiguration().getInt(PROPERTY_MAX_DOC_COUNT, MAX_DOC_COUNT_DEFAULT) ? STATUS_DEFAULT_STYLECLASS : STATUS_MAX_STYLECLASS;

					// BRIGHTNESS is never replaced, so the placeholder stays in the output as
					// written.
					return STATUS_TEMPLATE.replace("%CLASS%", styleClass).replace("%CONTENT%", content).replace("%SCRIPT%", hasAddFailed() ? ERROR_JS : "");		
	}
	
	@Override
	public void reset() {
		// Clears the live list, since getPrintingDocument returns the field itself.
		getPrintingDocument(false).clear();
		this.treeController.resetCheckedStates();
	}
	
	@Override
	public void doPartialHandling(String alias) {
			reset();
			treeController.check(alias);
	}
	
	@Override
	public boolean removePrintDoc(String docId) {
		if(printingDocumentList == null || docId == null){
			return false;
		}
		
		Iterator<IPrintDocument> docs = printingDocumentList.iterator();
		while(docs.hasNext()) {
			IPrintDocument doc = docs.next();
			if(docId.equals(doc.getSrc())) {
				docs.remove();
				break;
			}
		}
		
		// Returns true whether or not a document with this docId was found; only the first match
		// is removed.
		return true;
	}
	
	/**
	* defines the predicates that should be used to filter the documents 
	* @param printPredicates predicates that test the document source and return a boolean whether it should be ignored if true
	*/
	public void setPrintPredicates(List<Predicate<String>> printPredicates) {
		// The given list is stored as-is, so later changes to it by the caller also change the
		// filter.
		this.printPredicates = printPredicates;
	}
	
	/**
	* gives the predicates used in this controller
	* @return predicates that test the document source and return a boolean whether it should be ignored if true
	*/
	public Collection<Predicate<String>> getPrintPredicates(){
		return this.printPredicates;
	}
	

}
