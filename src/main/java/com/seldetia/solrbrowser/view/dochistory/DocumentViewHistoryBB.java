package com.seldetia.solrbrowser.view.dochistory;

import com.seldetia.solrbrowser.control.dochistory.IDocumentViewHistoryController;
import com.seldetia.solrbrowser.control.dochistory.impl.DocumentViewHistoryController;
import com.seldetia.solrbrowser.model.link.ILinkItem;
import com.seldetia.solrbrowser.model.link.ILinkItemFactory;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.view.AListBB;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

/**
 * Backing bean for the document view history; entries live in the injected controller, and this
 * bean only keeps counts and an empty content list for the list base class.
 */
public class DocumentViewHistoryBB extends AListBB {
	
	private IDocumentViewHistoryController _documentViewHistoryController;
	private ILinkItemFactory _linkFactory;
	
	@Override
	@PostConstruct
	public void init(){
		// The base class must initialise first; the controller must already be injected, since
		// every getter below reads from it.
		super.init();
		// Copies the controller limits into the base class fields, which the overridden getters
		// otherwise bypass.
		setMaxEntries(getMaxEntries());
		setMaxDisplayedEntries(getMaxDisplayedEntries());
        setDisplayedEntries(getMaxDisplayedEntries());
        setCount(getDocumentViewHistory().size());
        this.fillContentList();
    }
	
	public ILinkItemFactory getLinkFactory(){
		return _linkFactory;
	}
	
	public void setLinkFactory(ILinkItemFactory linkFactory){
		_linkFactory = linkFactory;
	}
		
	public IDocumentViewHistoryController getController() {
		return _documentViewHistoryController;
	}
	
	public void setController(IDocumentViewHistoryController controller) {
		_documentViewHistoryController = controller;
	}
	
	/**
	 * Convenience method passing the document to the controller without an additionalInfo.
	 */
	public void addDocumentToHistory(String alias, String docId, String anchor, String alternateTextField, String breadcrumb){
		_documentViewHistoryController.addLink(alias, docId, anchor, alternateTextField, breadcrumb);
	}
	
	/**
	 * Add a document to the Document History by alias, docId, anchor, title-text, additionalInfo and breadcrumb.
	 */
	public void addDocumentToHistory(String alias, String docId, String anchor, String alternateTextField, String additionalInfo, String breadcrumb){
		_documentViewHistoryController.addLink(alias, docId, anchor, alternateTextField,additionalInfo, breadcrumb);
	}
	
	/**
	 * Adds a history entry without explicit document data.
	 */
	public void addDocumentToHistory(){
		_documentViewHistoryController.addLink(null, null);
	}
	
	/**
	 * Add a document to the Document History. Just pass in the result from the search.
	 */
	public void addDocumentToHistory(Map<String, List<Object>> document){
		_documentViewHistoryController.addLink(_linkFactory.createItemFrom(document));
	}
	
	/**
	 * Add a document by docId and title to the History.
	 */
	public void addDocumentToHistory(String docId, String title) {
		_documentViewHistoryController.addLink(_linkFactory.createItemFrom(docId, title));
	}
	
	/**
	 * Add a document by docId, title and alternate title (something like 'Search Result', etc.) to the History.
	 */
	public void addDocumentToHistory(String docId, String title, String alternateText) {
		_documentViewHistoryController.addLink(_linkFactory.createItemFrom(docId, title, alternateText));
	}	
	
	/**
	 * Returns the current DocumentViewHistory.
	 */
	public List<ILinkItem> getDocumentViewHistory() {
		return _documentViewHistoryController.getLinks();
	}
		
	@Override
	public int getMaxDisplayedEntries() {
		return getController().getMaxDisplayedEntries();
	}

	@Override
	public int getMaxEntries() {
		return getController().getMaxEntries();
	}
	
	@Override
	public void fillContentList() {
		// The history is shown through getItems, so the content list is always left empty.
		List<String> results = new LinkedList<String>();
		this.setContentList(results);
	}
	
	@Override
	public void refresh() {
		fillContentList();
		// The count is taken after refilling so it matches the controller's current link list.
		setCount(getDocumentViewHistory().size());
	}

	@Override
	public List getItems() {
		return getDocumentViewHistory();
	}
	
	public int getSize(){
		return getItems().size();
	}
	
	public String displayEntry(ILinkItem item){
		return item.getTitle();
	}
	
	public Map<String, String[]> prepareForLinkComponent(ILinkItem item){
		Map<String, String[]>result = new HashMap<String,String[]>();
		// Each value is a one-element array, the shape of a request parameter map.
		result.put("docId", new String[]{item.getDocId()});
		result.put("alias", new String[]{item.getAlias()});
		result.put("anchor", new String[]{item.getAnchor()});
		
		return result;
	}
	
	/**
	 * Retrieves the navigation parameters from the controller and adds the document to the history.
	 */
	public void onNavigation(){
		// Assumes the concrete controller; any other IDocumentViewHistoryController implementation
		// throws ClassCastException here.
		DocumentViewHistoryController controller = (DocumentViewHistoryController)getController();
		String docId		 = controller.getParam("docId");
		String alias		 = controller.getParam("alias");
		String anchor 		 = controller.getParam("anchor");
		String additionalInfo = controller.getParam("meta");
		// Arguments are alias, docId, anchor, no alternate text, the "meta" value as
		// additionalInfo, and no breadcrumb.
		addDocumentToHistory(alias, docId, anchor, null, additionalInfo, null);
	}
	
	/**
	 * Checks the String value of the AdditionalInfo attribute. If it is empty, or contains "null" it's not valid
	 * and we don't show it in the view.
	 */
	public boolean hasAdditionalInfo(ILinkItem item){
		boolean result = false;
		
		// The literal "null" counts as missing because the value may have been produced by string
		// conversion of a null.
		if(StringUtil.isNullOrEmpty(item.getAdditionalInfo(), true) || item.getAdditionalInfo().equals("null")){
			return result;
		}else{
			result = true;
			return result;
		}
	}
}
