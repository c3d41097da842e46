/*
 * Keeps a newest-first history of viewed document links, capped in size by configuration. The
 * addLink overloads that take an alias or docId look up the tree node, build an ILinkItem from its
 * title through the link factory, and hand it to addLink(ILinkItem). That method removes any equal
 * entry and then, if the item has a title and passes the optional authorization check, puts it at
 * the front and trims the oldest entry. Node lookup uses the search controller's tree access when
 * it is a CDPSearchController, and otherwise a CDP tree fetched lazily and cached. postConstruct
 * must run before the limits are read, since both start at zero.
 */
package com.seldetia.solrbrowser.control.dochistory.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.dochistory.IDocumentViewHistoryController;
import com.seldetia.solrbrowser.control.meta.IMetaController;
import com.seldetia.solrbrowser.control.search.impl.CDPSearchController;
import com.seldetia.solrbrowser.dataaccess.ITree;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;
import com.seldetia.solrbrowser.model.link.ILinkItem;
import com.seldetia.solrbrowser.model.link.ILinkItemFactory;
import com.seldetia.solrbrowser.model.tree.ITreeNodeData;
import com.seldetia.solrbrowser.newauth.control.authenticate.DocAuthAction;
import com.seldetia.solrbrowser.newauth.control.authenticate.impl.AuthController;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

public class DocumentViewHistoryController extends Controller implements IDocumentViewHistoryController {
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(DocumentViewHistoryController.class);
	
	private static final int defaultMaxEntries = 10;

	private ILinkItemFactory linkFactory;
	
	private AuthController auth;
	
	private static final int defaultMaxDisplayedEntries = 5;
	
	private static final String maxEntriesKey = "com.seldetia.solrbrowser.control.viewHistory.maxEntries";
	
	private static final String maxDisplayedEntriesKey = "com.seldetia.solrbrowser.control.viewHistory.maxDisplayedEntries";
	
	/**
	 * Newest link at index 0; addLink(ILinkItem) keeps its size no larger than maxEntries.
	 */
	private List<ILinkItem> history = new ArrayList<ILinkItem>();
	
	/**
	 * Cached CDP tree, fetched from the data-access layer on first use when not injected; used for
	 * breadcrumbs and for node lookup when the search controller is not a CDPSearchController.
	 */
	private ITree tree = null;
	
	private IMetaController metaController = null;
	
	private int maxEntries;
	
	private int maxDisplayedEntries;
	
	/**
	 * Reads both limits from the configuration, falling back to 10 stored and 5 displayed entries.
	 */
	@PostConstruct
	public void postConstruct() {
		maxEntries = getConfiguration().getInt(maxEntriesKey, defaultMaxEntries);
		maxDisplayedEntries = getConfiguration().getInt(maxDisplayedEntriesKey, defaultMaxDisplayedEntries);
	}
	
	@Override
	public void addLink(String alias, String docId, String anchor, String alternateTextField, String breadcrumb) {
		// Passes an empty additionalInfo, so the meta value always comes from the meta controller
		// lookup.
		ILinkItem item = getLinkItem(alias, docId, anchor, alternateTextField, "", breadcrumb);
		addLink(item);
	}
	
	@Override
	public void addLink(String alias, String docId, String anchor, String alternateTextField, String additionalInfo, String breadcrumb) {
		ILinkItem item = getLinkItem(alias, docId, anchor, alternateTextField, additionalInfo, breadcrumb);
		addLink(item);
	}

	/**
	 * Returns null when no tree node matches, which addLink(ILinkItem) ignores; the title always
	 * comes from the node, and a null breadcrumb is computed from the tree.
	 */
	private ILinkItem getLinkItem(String alias, String docId, String anchor, String alternateTextField, String additionalInfo, String breadcrumb) {
		ITreeNodeData node = getNode(alias, docId, null);
		String title = "";
		if (node != null) {
			title = node.getTitle();
			if(breadcrumb == null) {
				breadcrumb = getBreadcrumbForAlias(alias);
			}
			String metaInfo = "";
			// A non-empty additionalInfo from the caller wins; otherwise the first value of the
			// meta field named in the configuration is read for docId.
			if(additionalInfo != null && !additionalInfo.isEmpty()) {
				metaInfo = additionalInfo; 
			} else {
				String metaKey = getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.HISTORY_METAFIELDNAME);
				metaInfo = getMetaController().getFirstMetaValue(metaKey, docId);
			}
			return linkFactory.createItemFrom(alias, docId, title, anchor, "", metaInfo, breadcrumb);
		}
		return null;
	}
	
	/**
	 * @param alias The alias of the current Document.
	 * @return A string containing the breadcrumb for the given Document. Contains no leading or trailing separators.
	 */
	private String getBreadcrumbForAlias(String alias) {
		if(tree == null) {
			tree = (ITree)getDataAccessObject(DataAccessTypes.CDP);
		}
		// Example: parents titled A, B, C with separator " / " give "A / B"; a single parent
		// leaves the loop empty and gives "".
		List<ITreeNodeData> breadcrumbs = tree.getParents(alias);
		if(breadcrumbs != null && !breadcrumbs.isEmpty()) {
			String separator = getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.TREE_BREADCRUMB_SEPARATOR);
			String breadcrumb = "";
			boolean first = true;
			//For the Breadcrumb the last term (the document itself) is unwanted here.
			for (int i = 0; i < breadcrumbs.size()-1; i++) {
				if(!first) {
					breadcrumb += separator;
				} else {
					first = false;
				}
				ITreeNodeData node = breadcrumbs.get(i);
				breadcrumb += node.getTitle();
			}
			return breadcrumb;
		}
		return "";
	}

	/**
	 * Alias takes precedence over docId; when both are null or empty no lookup happens and null is
	 * returned.
	 */
	private ITreeNodeData getNode(String alias, String docId, String anchor) {
		ITreeNodeData node = null;
		if (!StringUtil.isNullOrEmpty(alias)) {
			node = getNode("alias", alias);
		} else if (!StringUtil.isNullOrEmpty(docId)) {
			node = getNode("docId", docId);
		}
		return node;
	}
	
	@Override
	public void addLink(String title, String alternateText) {
		// Takes alias, docId and anchor from getParam; without an alias nothing is recorded, and a
		// missing docId or anchor becomes an empty string.
		String alias = getParam("alias");
		if(alias == null) {
			return;
		}
		String docId = getParam("docId");
		String anchor = getParam("anchor");
		if(docId == null) {
			docId = "";
		}
		if(anchor == null) {
			anchor = "";
		}
		ITreeNodeData node = getNode(alias, docId, null);
		// A title from the caller is kept; only a null one is replaced by the node's title, and
		// the link is dropped if neither yields text.
		if(title == null && node != null) {
			title = node.getTitle();
		}
		if(StringUtil.isNullOrEmpty(title)) {
			LOGGER.info("no title for document with alias:"+alias+" and docId: "+docId+"; not adding it to document history");
			return;
		}
		if(alternateText == null) {
			alternateText = title;
		}		
		ILinkItem item = linkFactory.createItemFrom(alias, docId, title, anchor, alternateText);
		addLink(item);
	}
	
	@Override
	public void addLink(ILinkItem item) {
		if(item == null) {
			return;
		}
		// The equal entry is removed before the title and authorization checks, so re-adding moves
		// it to the front, while a rejected item still clears its older copy.
		if(history.contains(item)) {
			history.remove(item);
		}
		if(StringUtil.isNullOrEmpty(item.getTitle())) {
			return;
		}
		// The authorization check is skipped when no AuthController is injected.
		if (auth != null && !auth.authorizeForCurrentDoc(DocAuthAction.ADD_TO_HISTORY)) {
			return;
		}
		history.add(0, item);
		// Each call inserts one element, so dropping the last one keeps the cap: with maxEntries
		// 10, the eleventh link pushes out the oldest.
		if(history.size() > getMaxEntries()) {
			history.remove(history.size() - 1);
		}
	}
	
	@Override
	public List<ILinkItem> getLinks() {
		// Returns the live list, newest first; getMaxDisplayedEntries is not applied here.
		return history;
	}
	
	@Override
	public int getMaxEntries() {		
		return maxEntries;
	}
	
	@Override
	public int getMaxDisplayedEntries() {		
		return maxDisplayedEntries;
	}

	public ILinkItemFactory getLinkFactory() {
		return linkFactory;
	}

	public void setLinkFactory(ILinkItemFactory linkFactory) {
		this.linkFactory = linkFactory;
	}
	
	private ITreeNodeData getNode(String identifier, String value) {
		// With a CDPSearchController its tree access is used and the cached tree is left
		// untouched; an identifier other than "alias" or "docId" yields null.
		if(searchController instanceof CDPSearchController) {
			CDPSearchController cdpSearchController = (CDPSearchController)searchController;
			if(identifier.equals("alias")) {
				return cdpSearchController.getTreeAccess().getNode(value);
			} else if(identifier.equals("docId")) {
				return cdpSearchController.getTreeAccess().getFirstNodeWithDoc(value);
			}
		} else {
			if(tree == null) {
				tree = (ITree)getDataAccessObject(DataAccessTypes.CDP);
			}
			if(identifier.equals("alias")) {
				return tree.getNode(value);
			} else if(identifier.equals("docId")) {
				return tree.getFirstNodeWithDoc(value);
			}
		}		
		return null;
	}

	public ITree getTree() {
		return tree;
	}

	public void setTree(ITree tree) {
		this.tree = tree;
	}

	public AuthController getAuth() {
		return auth;
	}

	public void setAuth(AuthController auth) {
		this.auth = auth;
	}

	@Override
	public void addLink(String alias, String docId, String anchor, String alternateTextField) {
		// Adds a link only when a node is found, using its title and an empty alternate text,
		// without any breadcrumb or meta lookup.
		ITreeNodeData node = getNode(alias, docId, null);
		String title = "";
		if (node != null) {
			title = node.getTitle();
			ILinkItem item = linkFactory.createItemFrom(alias, docId, title, anchor, "");
			addLink(item);
		}
	}

	public IMetaController getMetaController() {
		return metaController;
	}

	public void setMetaController(IMetaController metaController) {
		this.metaController = metaController;
	}
}
