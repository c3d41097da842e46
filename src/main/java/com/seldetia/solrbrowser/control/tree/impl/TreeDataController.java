package com.seldetia.solrbrowser.control.tree.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.ServerController;
import com.seldetia.solrbrowser.control.cache.CacheableObject;
import com.seldetia.solrbrowser.control.cache.impl.SHICacheManager;
import com.seldetia.solrbrowser.control.notes.INotesController;
import com.seldetia.solrbrowser.control.search.ISearchController;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.control.searchhistory.ISearchHistoryController;
import com.seldetia.solrbrowser.control.tree.ICheckboxTreeListener;
import com.seldetia.solrbrowser.control.tree.ITreeDataController;
import com.seldetia.solrbrowser.control.tree.provider.IRootSourceProvider;
import com.seldetia.solrbrowser.dataaccess.ITree;
import com.seldetia.solrbrowser.dataaccess.TreeDefaults;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;
import com.seldetia.solrbrowser.dataaccess.impl.TreeSourceItem;
import com.seldetia.solrbrowser.dataaccess.impl.VirtualChildTreeAccess;
import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIHitItem;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.model.query.SHIQueryType;
import com.seldetia.solrbrowser.model.query.facet.SHIFacet;
import com.seldetia.solrbrowser.model.query.facet.SHIFacetCount;
import com.seldetia.solrbrowser.model.tree.IStatefulTreeNode;
import com.seldetia.solrbrowser.model.tree.ITreeNodeData;
import com.seldetia.solrbrowser.model.tree.ITreeNodeStatus;
import com.seldetia.solrbrowser.model.tree.impl.StatefulTreeNode;
import com.seldetia.solrbrowser.model.tree.impl.TreeNodeData;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.util.impl.ValueRef;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Controller that holds the current tree data content and its state, i.e. the
 * expanded and checked nodes and the currently active node. Tree content data
 * is fetched from the underlying {@link ITree} data source instance.
 */
public class TreeDataController extends ServerController implements ITreeDataController, Serializable {

	// CONSTANTS

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(TreeDataController.class);

	private static final long serialVersionUID = -9222052737990223298L;

	/** id of the proxy node used if renderDocAsChild is set to true **/
	public static final String PROXY_ID = "childproxy";

	// ATTRIBUTES

	/** the underlying DAO for the tree data */
	private ITree treeAccess = null;

	/** the ID of the tree */
	private String treeID = "mainTree";

	private CheckedStateHandler checkedStateHandler = new CheckedStateHandler();

	private ExpandedStateHandler expandedStateHandler = new ExpandedStateHandler();

	/** optional listener for changes of checked nodes */
	private ICheckboxTreeListener checkboxTreeListener = null;
	
	private INotesController notesController = null;

	/** if true hides the root node */
	private boolean hideRootNode = false;

	/** if true the root node is always kept expanded */
	private boolean keepRootNodeExpanded = false;
	
	/**
	 * Defines the path which is the root until the tree will be
	 * "synchronzied" with the parent.
	 */
	private List<String> syncToParentPath;

	/**
	 * if true expands all parent nodes of the current node; if false does the
	 * same but does not expand the current node itself
	 */
	protected boolean expandCurrentNode = true;

	private boolean isCompactTree = false;
	/**
	 * If this flag is enabled the parent node will be displayed with the hit
	 * count.
	 */
	private boolean isShowHitCount = false;

	/** name of the first level field of a CNF tree */
	private String ftsLevelX;

	private ISHIQueryEnhancer filterQueryEnhancer = new CheckboxTreeFilterQueryEnhancer();

	/**
	 * cache of the current value of the fq and treenewnode parameters from the
	 * request; used in {@link #updateCheckedStatesFromParams()}
	 */
	private String currentFqAndTreeNewNode = "";

	/** alias of the currently active node; can be null */
	private String currentNodeAlias = null;
	
	private ISearchController authSearchController;
	
	private static final int FACET_LIMIT = 9999;

	private String rootNodeAlias = null;

	private boolean renderDocAsChild = false;
	private String docChildAliasPrefix = null;

	/**
	 * name of url-parameter representing the FilterQuery; "fq" if not
	 * configured
	 */
	private String fqParamName;

	private String facetFieldPrefix;

	private String personalFQ;
	
	/** 
	 * Optional list of node aliases, e.g. of the mountpoints and the edit folders,
	 * used by {@link #checkWhitelist(ITreeNodeData)}.
	 */
	private List<String> whitelist = new ArrayList<String>();
	
	
	private ISearchHistoryController searchHistoryCtrl;

	private List<String> docsWithNotesAlias;

	private IRootSourceProvider rootProvider;
	
	/**
	 * @return the rootProvider
	 */
	public IRootSourceProvider getRootProvider() {
		return rootProvider;
	}

	/**
	 * @param rootProvider
	 *            the rootProvider to set
	 */
	public void setRootProvider(IRootSourceProvider rootProvider) {
		this.rootProvider = rootProvider;
	}
	
	// CONSTRUCTION

	public TreeDataController() {
		// The prefix ends with "." so property keys can be appended directly.
		propertyPrefix = TreeDataController.class.getName() + ".";
		checkedStateHandler.setTreeDataController(this);
	}

	public void initController() {
		hideRootNode = getConfiguration().getBoolean(getPropertyPrefix() + "HIDE_ROOT_NODE", false);
		rootNodeAlias = getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.ROOT_NODE);
		syncToParentPath = getConfiguration().getListEntry(getPropertyPrefix(), PropertieEntry.TREE_SYNC_TO_PARENT_PATHS);
		expandCurrentNode = getConfiguration().getBoolean(getPropertyPrefix() + "EXPAND_CURRENT_NODE", true);
		keepRootNodeExpanded = getConfiguration().getBoolean(getPropertyPrefix() + "KEEP_ROOT_NODE_EXPANDED", true);
		expandedStateHandler.setSingleBranch(getConfiguration().getBoolean(getPropertyPrefix() + "IS_SINGLE_BRANCH", true));
		isCompactTree = getConfiguration().getBoolean(getPropertyPrefix() + "IS_COMPACT", false);
		isShowHitCount = getConfiguration().getBooleanEntry(getPropertyPrefix(), PropertieEntry.TREE_SHOW_HITCOUNT);
		renderDocAsChild = getConfiguration().getBoolean(getPropertyPrefix() + "RENDER_DOC_AS_CHILD", false);
		// This prefix marks the virtual document children and must match the prefix used when
		// checking or unchecking proxy nodes.
		docChildAliasPrefix = getConfiguration().getString(getPropertyPrefix() + "DOC_CHILD_ALIAS_PREFIX", "¥");
		ftsLevelX = getConfiguration().getString("com.seldetia.solrbrowser.control.solr.fts.levelX", "level");
		
		fqParamName = getConfiguration().getString(getPropertyPrefix() + "FQ_PARAM_NAME", "fq");
		
		facetFieldPrefix = getConfiguration().getString(getPropertyPrefix() + "FACET_FIELDNAME_PREFIX", "");
		
		personalFQ = getConfiguration().getString(getPropertyPrefix() + "PERSONAL_FQ");

		final String[] whitelistArr = getConfiguration().getStringArray(getPropertyPrefix() + "WHITELIST");
		if (whitelistArr != null) {
			whitelist.addAll(Arrays.asList(whitelistArr));
		}
	}

	@Override
	public void setModelFacade(final ModelFacade modelFacade) {
		super.setModelFacade(modelFacade);
		// we need the modelFacade to find the correct Property-Connfiguration
		initController();
	}

	private void fetchDataSources() {
		if (treeAccess == null) {
			// initialize member
			setTreeAccess((ITree) getDataAccessObject(DataAccessTypes.CDP));
		} else {
			// If renderDocAsChild is switched on after a plain tree access was set, the access is
			// passed through setTreeAccess again so it gets wrapped.
			if (renderDocAsChild && !(treeAccess instanceof VirtualChildTreeAccess)) {
				setTreeAccess(treeAccess);
			}
		}

		// expand root node on first call (nodes on level1 should be displayed
		// per default)
		if (getConfiguration().getBoolean(getPropertyPrefix() + "EXPAND_ROOT_NODE", true)) {
			IStatefulTreeNode rootNode = getNode(null, true);
			if (rootNode != null) {
				expandedStateHandler.expandNode(rootNode.getData().getAliasChain());
			}
		}
	}

	@Override
	public IStatefulTreeNode getNode(String alias, final boolean noHitCount) {
		if (StringUtil.isNullOrEmpty(alias)) { // empty alias means root node
			alias = getRootNodeAlias();
		}
		return getNode(alias, getNodeExpandedState(alias), noHitCount);
	}

	protected IStatefulTreeNode getNode(String alias, final boolean expandedState, final boolean noHitCount) {
		boolean applyHitCount = !noHitCount;

		if (StringUtil.isNullOrEmpty(alias)) { // empty alias means root node
			alias = getRootNodeAlias();
			// The root always gets a hit count, whatever noHitCount says.
			applyHitCount = true;
		}
		ITreeNodeData data = getTreeAccess().getNode(alias);

		// If the root itself cannot be loaded, a placeholder root with an empty alias is used so
		// callers still get a node; other missing aliases give null.
		if (data == null && (alias == null || alias.equals(getRootNodeAlias()))) {
			LOGGER.error("got no root node");
			// define default root node
			data = new TreeNodeData("", "no data found", null, null, null, null, null, null, null, false, false, null, 0);
		}

		return getStatefulNode(data, expandedState, !applyHitCount);
	}

	/**
	 * Returns the {@link IStatefulTreeNode} for the given node data with checked
	 * and expanded states.
	 *
	 * @param data
	 *            data of the wannabe node
	 * @param expandedState
	 *            expanded state of the node
	 * @param noHitCount
	 *            if true no hit count is determined
	 * @return IStatefulTreeNode for the given data or null if data is null
	 */
	private IStatefulTreeNode getStatefulNode(final ITreeNodeData data, final boolean expandedState, final boolean noHitCount) {
		if (data == null) {
			return null;
		}

		IStatefulTreeNode node = new StatefulTreeNode(data);
		node.getStatus().setExpanded(expandedState);

		String parentAliasChain = data.getAliasChain();
		// Drops the last "/" segment to get the parent chain, e.g. "a/b/c" becomes "a/b"; a chain
		// with no "/" stays unchanged.
		parentAliasChain = parentAliasChain.replaceAll("^(.*)\\/.*", "$1");
		node.getStatus().setCheckedState(checkedStateHandler.getCheckedState(data.getAlias(), parentAliasChain));
		if (!noHitCount && isShowHitCount()) {
			final long hitCount = getNumberOfDocumentsForAlias(node.getData().getAlias(), node.getData().getLevel());
			node.getStatus().setSearchHitCount(hitCount);
		}

		return node;
	}

	protected boolean getNodeExpandedState(final String nodeAlias) {
		if (nodeAlias == null) {
			return false;
		}

		final boolean isExpanded = expandedStateHandler.isExpanded(nodeAlias);
		// With keepRootNodeExpanded set, a collapsed root is expanded again and that state is
		// stored, so the root cannot stay collapsed.
		if (!isExpanded && keepRootNodeExpanded && nodeAlias.equals(getRootNodeAlias())) {
			expand(nodeAlias);// remember expanded state
			return true;
		}
		return isExpanded;
	}

	public String getRootNodeAlias() {
		// Alias priority: the active source of the root provider, then the configured alias, then
		// the tree's own root node.
		if (getRootProvider() != null) {
			final TreeSourceItem source = getRootProvider().getActive(false);
			if (source != null) {
				return source.rootAlias;
			}
		}

		if (!StringUtil.isNullOrEmpty(rootNodeAlias)) {
			return rootNodeAlias;
		}

		final ITreeNodeData rootNode = getTreeAccess().getRootNode();
		if (rootNode == null) {
			return null;
		} else {
			return rootNode.getAlias();
		}
	}

	@Override
	public boolean isHideRootNode() {
		if (rootProvider != null && rootProvider.getActive() != null) {
			return rootProvider.getActive().isHideRootNode;

		} else {
			return hideRootNode;
		}

	}

	@Override
	public List<IStatefulTreeNode> getChildren(final String parentAlias, final int level, final boolean noHitCount) {
		final List<ITreeNodeData> datas = getTreeAccess().getChildrenOf(parentAlias, level);
		if (datas == null || datas.size() < 1) {
			return new ArrayList<IStatefulTreeNode>(0); // no node of the given level found
		}

		Map<String, Long> countMap = null;
		if (!noHitCount && isShowHitCount()) {
			// The children's level minus one is the parent level, which getNumberOfDirectDocuments
			// expects.
			countMap = getNumberOfDirectDocuments(parentAlias, datas.get(0).getLevel() - 1);
		}

		List<IStatefulTreeNode> nodes = new ArrayList<IStatefulTreeNode>(datas.size());
		IStatefulTreeNode node;
		for (ITreeNodeData data : datas) {

			node = new StatefulTreeNode(data);
			node.getStatus().setExpanded(getNodeExpandedState(data.getAlias()));
			String parentAliasChain = node.getData().getAliasChain();
			parentAliasChain = parentAliasChain.replaceAll("^(.*)\\/.*", "$1");
			node.getStatus().setCheckedState(checkedStateHandler.getCheckedState(data.getAlias(), parentAliasChain));
			int countCurrentNodeLevel = getConfiguration().getIntEntry(getPropertyPrefix(),
					PropertieEntry.TREE_HIDE_NODES_COUNT_CURRENT) + 1;
			if (getConfiguration().getBooleanEntry(getPropertyPrefix(), PropertieEntry.TREE_HIDE_NODES)) {
				data.setHideLevel(countCurrentNodeLevel);
			}

			boolean addNode = getConfiguration().getBooleanEntry(getPropertyPrefix(), PropertieEntry.TREE_ADD_EMPTY_NODES);
			// When counts are present, a node not in the count map is kept only if it is
			// whitelisted; a whitelisted node without a count is added, a zero count clears addNode.
			if (countMap != null) {
				if (!countMap.containsKey(data.getAlias()) && !checkWhitelist(data)) {
					addNode = false;
				} else {
					Long hitCount = countMap.get(data.getAlias());
	
					if (hitCount == null) {
						hitCount = new Long(0L);
						addNode = checkWhitelist(data);
					} else if (hitCount.equals(0L)) {
						addNode = false;
					}
					if (!noHitCount && isShowHitCount()) {
						node.getStatus().setSearchHitCount(hitCount.longValue());
					}
				}
			}
			// A node is shown if empty nodes may be added or if it has a positive hit count.
			if (addNode || node.getStatus().getSearchHitCount() > 0) {
				nodes.add(node);
			}
		}

		return nodes;
	}
	
	private boolean checkWhitelist(final ITreeNodeData node) {
		if (whitelist != null && !whitelist.isEmpty()) { // whitelist exists, only items from whitelist are taken!
			return whitelist.contains(node.getAlias());
		}
		// no whitelist, shows all Mounts and Edit-folders.
		if (TreeDefaults.EDIT_FOLDER_TYPE.equals(node.getType())
				||	node.getType().startsWith(TreeDefaults.MOUNT_TYPE)) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean isShowHitCount() {
		return isShowHitCount;
	}

	@Override
	public String getCurrentNodeAlias() {
		return currentNodeAlias;
	}

	protected void onCurrentNodeChanged(final String newAlias) {
		currentNodeAlias = newAlias;

		IStatefulTreeNode currentNode = getNode(newAlias, true);

		// An empty alias collapses everything, but only in single-branch mode.
		if (!StringUtil.isNullOrEmpty(newAlias)) {
			if (expandCurrentNode) {
				expand(newAlias);
			} else if (currentNode != null) {
				// expand only the parents of the current node
				final String aliasChain = currentNode.getData().getAliasChain();
				// Only nodes below the root have parents to expand.
				if (aliasChain.contains("/")) {
					expandAliasChain(aliasChain.replaceAll("(.*)\\/.*", "$1"));
				}
			}
		} else {
			if (expandedStateHandler.isSingleBranch()) {
				expandedStateHandler.collapseAll();
			}
		}

		if (searchHistoryCtrl != null && currentNode != null) {
			searchHistoryCtrl.addDisplayMapping(currentNode.getData().getLevelFilter(), currentNode.getData().getTitle());
		}
	}

	/**
	 * @return an alias-chain delimited with "/". Does never end with a "/"
	 */
	private String getAliasChain(final String alias) {
		final List<String> parents = getTreeAccess().getParentAliasses(alias);
		if (parents == null || parents.size() < 1) {
			return alias;
		}

		return StringUtil.list2String(parents, "/") + "/" + alias;
	}

	@Override
	public IStatefulTreeNode getCurrentNode(boolean noHitCount) {
		String currentAlias = getCurrentNodeAlias();
		if (StringUtil.isNullOrEmpty(currentAlias)) {
			return null;
		}
		return getNode(currentAlias, noHitCount);
	}

	@Override
	public List<ITreeNodeData> getAllSubDocuments(final String parentAlias) {
		List<ITreeNodeData> foundDocuments = getTreeAccess().getAllSubDocuments(parentAlias);

		if (foundDocuments.isEmpty()) {
			ITreeNodeData singleDoc = getTreeAccess().getSingleDocument(parentAlias);
			if (singleDoc != null) {
				foundDocuments.add(singleDoc);
			}
		}

		return foundDocuments;
	}

	public List<ITreeNodeData> getAllSubDocuments(final String parentAlias, final String currentSrc) {
		List<ITreeNodeData> foundDocuments = getTreeAccess().getAllSubDocuments(parentAlias, currentSrc);

		if (foundDocuments.isEmpty()) {
			ITreeNodeData singleDoc = getTreeAccess().getSingleDocument(parentAlias);
			if (singleDoc != null) {
				foundDocuments.add(singleDoc);
			}
		}

		return foundDocuments;
	}

	@Deprecated
	public ITreeNodeData getSingleDocument(final String parentAlias) {
		return getTreeAccess().getSingleDocument(parentAlias);
	}

	@Override
	public void expand(final String alias) {
		if (StringUtil.isNullOrEmpty(alias)) {
			LOGGER.error("empty alias");
			return;
		}

		expandAliasChain(getAliasChain(alias));
	}

	@Override
	public void expandAliasChain(final String aliasChain) {
		expandedStateHandler.expandNode(aliasChain);
	}

	@Override
	public void expandBranch(final String alias) {
		final Set<String> nodesToExpand = new HashSet<String>();
		for (final ITreeNodeData node : treeAccess.getAllSubDocuments(alias)) {
			if (!node.hasChildren()) {
				nodesToExpand.add(node.getAliasChain());
			}
		}
		expandedStateHandler.expandNodes(nodesToExpand);
	}

	@Override
	public void collapse(final String alias) {
		expandedStateHandler.collapseNode(alias);
	}

	@Override
	public String getExpandedNodesString() {
		return expandedStateHandler.getExpandedNodesString();
	}

	@Override
	public void setExpandedNodesString(final String expandedNodesString) {
		expandedStateHandler.setExpandedNodesString(expandedNodesString);
	}

	@Override
	public void check(final String alias) {
		if (StringUtil.isNullOrEmpty(alias)) {
			LOGGER.error("empty alias");
			return;
		}

		checkedStateHandler.check(alias);

		// notify listener
		if (checkboxTreeListener != null) {
			// The checked nodes are refreshed before the listener reads them.
			checkedStateHandler.updateCheckedNodes();
			checkboxTreeListener.onNodeCheckedToggle(alias, checkedStateHandler.getCheckedNodes().values(),
					ITreeNodeStatus.CheckedState.CHECKED);
		}
	}

	/**
	 * Unchecks the node with the given alias.
	 *
	 * @param alias
	 *            alias of the node to uncheck
	 * @param withChildren
	 *            checked/unchecked state also of all children of the node with
	 *            given alias shall be taken into account
	 */
	protected void uncheck(final ValueRef<String> alias, final boolean withChildren) {
		if (alias == null || StringUtil.isNullOrEmpty(alias.getValue())) {
			LOGGER.error("empty alias");
			return;
		}

		if (!withChildren) {// solve only with RENDER_DOC_AS_CHILD=true
			if (!renderDocAsChild) {
				LOGGER.error("uncheckWithoutChildren only supported in combination with RENDER_DOC_AS_CHILD=true; other "
						+ "case not yet implemented; doing what I can: uncheck with cildren...");
			} else {
				final IStatefulTreeNode node = getNode(alias.getValue(), true);
				// An inner node that is also a document has a proxy child whose alias is the
				// prefix plus the node alias; that proxy is unchecked instead, and the caller sees
				// the changed alias through the ValueRef.
				if (node != null && !StringUtil.isNullOrEmpty(node.getData().getDocID()) && node.getData().hasChildren()) {
					// an inner node that is also a doc in itself;
					// change alias to renderDocAsChild alias: the doc node as single node
					alias.setValue(docChildAliasPrefix + alias.getValue());
				}
			}
		}

		checkedStateHandler.uncheck(alias.getValue());

		// notify listener
		if (checkboxTreeListener != null) {
			checkedStateHandler.updateCheckedNodes();
			checkboxTreeListener.onNodeCheckedToggle(alias.getValue(), checkedStateHandler.getCheckedNodes().values(),
					ITreeNodeStatus.CheckedState.UNCHECKED);
		}
	}

	@Override
	public void uncheck(final String alias) {
		uncheck(new ValueRef<String>(alias), true/* withChildren */);
	}

	@Override
	public void uncheckWithoutChildren(final ValueRef<String> alias) {
		uncheck(alias, false/* withChildren */);
	}

	@Override
	public void toggleCheckedState(final String alias) {
		if (StringUtil.isNullOrEmpty(alias)) {
			LOGGER.error("empty alias");
			return;
		}

		final ITreeNodeStatus.CheckedState newCheckedState = checkedStateHandler.toggleCheckedState(alias);

		// notify listener
		if (checkboxTreeListener != null) {
			checkedStateHandler.updateCheckedNodes();
			checkboxTreeListener.onNodeCheckedToggle(alias, checkedStateHandler.getCheckedNodes().values(), newCheckedState);
		}
	}

	@Override
	public Map<String, ITreeNodeStatus.CheckedState> getCheckedStatesForNodeAndParents(final String alias) {
		return checkedStateHandler.getCheckedStatesForNodeAndParents(alias);
	}

	@Override
	public void resetCheckedStates() {
		checkedStateHandler.resetCheckedStates();
	}

	@Override
	public String getNodeFilterQuery() {
		return checkedStateHandler.getNodeFilterQuery();
	}

	@Override
	public void checkCurrentDoc() {
		String alias = getParam("alias");
		if (StringUtil.isNullOrEmpty(alias)) {
			return;
		}
		if (!renderDocAsChild) {
			check(alias);
		} else {
			final IStatefulTreeNode node = getNode(alias, true);
			if (node == null) {
				return;
			}
			// The same proxy rule as in uncheck: an inner node that is also a document has its
			// proxy node checked.
			if (!StringUtil.isNullOrEmpty(node.getData().getDocID()) && node.getData().hasChildren()) {
				// an inner node that is also a doc; check proxy node:
				check(docChildAliasPrefix + alias);
			} else {
				// if flag is true, always check parent doc instead subdoc:
				if (getConfiguration().getBoolean(propertyPrefix + "skipSubEntriesOnDocLevel", false)) {
					final ArrayList<ITreeNodeData> parents = (ArrayList<ITreeNodeData>) getParents(alias);
					// Parents are sorted by ascending level so the search starts at the top of the
					// tree.
					Collections.sort(parents, new NodeLevelComparator());
					if (!parents.isEmpty()) {
						String currentDocId = node.getData().getDocID();
						// root node has no docID
						int i = 0;
						while (i < parents.size() && !currentDocId.equals(parents.get(i).getDocID())) {
							i++;
						}
						if (i < parents.size()) {
							alias = parents.get(i).getAlias();
						}
					}
				}
				check(alias);
			}
		}
	}

	public void setTreeAccess(final ITree treeAccess) {
		// Configuration is reread first because the wrapping below depends on renderDocAsChild.
		initController(); // make sure properties are refreshed

		if (renderDocAsChild) {
			this.treeAccess = new VirtualChildTreeAccess(treeAccess, getConfiguration(), getPropertyPrefix());
		} else {
			this.treeAccess = treeAccess;
		}
		// The checked-state handler must use the same (possibly wrapped) access as this
		// controller.
		checkedStateHandler.setTreeAccess(this.treeAccess);
	}

	public ITree getTreeAccess() {
		if (treeAccess == null) {
			fetchDataSources();
		}
		return treeAccess;
	}

	protected ICheckboxTreeListener getCheckboxTreeListener() {
		return checkboxTreeListener;
	}

	public void setCheckboxTreeListener(final ICheckboxTreeListener checkboxTreeListener) {
		this.checkboxTreeListener = checkboxTreeListener;
	}

	@Override
	public String getPropertyPrefix() {
		return propertyPrefix;
	}

	@Override
	public void setPropertyPrefix(String propertyPrefix) {
		// An empty prefix falls back to the class name, and a "." is always appended.
		if (StringUtil.isNullOrEmpty(propertyPrefix)) {
			propertyPrefix = TreeDataController.class.getName();
		}
		if (!propertyPrefix.endsWith(".")) {
			propertyPrefix += ".";
		}
		this.propertyPrefix = propertyPrefix;

		initController(); // always initialize controller
	}

	@Override
	public List<ITreeNodeData> getParents(final String childAlias) {
		List<ITreeNodeData> parents = getTreeAccess().getParents(childAlias);
		return removeNodesAboveRootNode(parents);

	}

	public List<ITreeNodeData> getAbsoluteParents(final String childAlias) {
		return getTreeAccess().getParents(childAlias);
	}

	@Override
	public List<ITreeNodeData> getParentsOfDocId(final String docId) {
		final ITreeNodeData node = getTreeAccess().getFirstNodeWithDoc(docId);
		if (node == null) {
			return null;
		}

		final String rootNodeAlias = getRootNodeAlias();

		if (node.getAliasChain().equals(rootNodeAlias)) {
			if (isHideRootNode()) {
				// root node should not be displayed
				return null;
			}

			// is the root node itself
			return Arrays.asList(node);
		}
		else if (node.getAliasChain().contains("/" + rootNodeAlias + "/") || node.getAliasChain().contains(rootNodeAlias + "/")) { // is a navigable node

			List<ITreeNodeData> parents = getTreeAccess().getParents(node.getAlias());
			if (parents == null || parents.size() < 1) {
				return null;
			}

			parents = removeNodesAboveRootNode(parents);
			return parents;
		} else {
			return null; // is not under root node
		}
	}

	private List<ITreeNodeData> removeNodesAboveRootNode(final List<ITreeNodeData> nodes) {
		if (nodes == null) {
			return null;
		}

		final Iterator<ITreeNodeData> it = nodes.iterator();
		String assumedRoot = getRootNodeAlias();
		if (!StringUtil.isNullOrEmpty(assumedRoot)) {
			// The resolved root alias is written into the field, so the comparison below and later
			// calls of getRootNode use it.
			rootNodeAlias = assumedRoot;
		}
		// With keepAllIfRootNotContained set, a parent list that does not contain the root is
		// returned as it is instead of being emptied.
		if (getConfiguration().getBoolean(propertyPrefix + "keepAllIfRootNotContained", false)) {
			if (!doesContainAlias(nodes, rootNodeAlias)) {
				return nodes;
			}
		}
		final List<ITreeNodeData> rootChildNotes = new ArrayList<ITreeNodeData>();

		boolean childOfRoot = false; // find root node and set if it's child:
		while (it.hasNext()) {
			final ITreeNodeData currentNode = it.next();
			// Relies on list order: only the nodes after the root are kept, and the root itself is
			// kept only when it is not hidden.
			if (currentNode.getAlias().equals(rootNodeAlias)) {
				if (isHideRootNode()) {
					childOfRoot = true;
				} else {
					rootChildNotes.add(currentNode); // root node not hidden
					childOfRoot = true;
				}
				continue;
			}
			if (childOfRoot) { // collect only childs of root node
				rootChildNotes.add(currentNode);
			}
		}
		return rootChildNotes;
	}

	private boolean doesContainAlias(final List<ITreeNodeData> nodes, final String alias) {
		if (nodes == null || alias == null) {
			return false;
		}
		Iterator<ITreeNodeData> it = nodes.iterator();
		while (it.hasNext()) {
			if (alias.equals(it.next().getAlias())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns a map containing all direct children of a given Alias with their
	 * hit count based on the current FilterQuery.
	 */
	private Map<String, Long> getNumberOfDirectDocuments(final String parentAlias, final int level) {
		// Counts are taken on the child level, e.g. parent level 2 with ftsLevelX "level" facets
		// on "level3".
		final String n_level = ftsLevelX + (level + 1);
		final Map<String, Object> config = new HashMap<String, Object>();
		config.put("parentAlias", parentAlias);
		config.put("level", String.valueOf(level));
		config.put("n_level", n_level);
		config.put("ftsLevelX", ftsLevelX);
		config.put("FACET_LIMIT", FACET_LIMIT);
		config.put("facetMinCount", 0);

		SHIQueryResults queryResponse = null;
		queryResponse = searchController.searchWithoutSave(new SHIQuery("*:*"), config);

		final Map<String, Long> returnMap = new HashMap<String, Long>();
		if (queryResponse != null) {
			final SHIFacet countMap = queryResponse.getFacet(n_level);
			if (countMap != null) {
				for (final SHIFacetCount elem : countMap.getCounts()) {
					returnMap.put(elem.getName(), elem.getCount());
				}
			}
		}

		return filterChildren(returnMap, config);
	}

	private Map<String, Long> filterChildren(final Map<String, Long> returnMap, final Map<String, Object> conf) {
		// if there is no auth system all nodes are allowed
		if (getAuthSearchController() == null || returnMap.isEmpty()) {
			return returnMap;
		}
		final String fq = getModelFacade().getUserFilterQuery();

		// With no user filter query and no personal filter query, the user is unrestricted.
		if (StringUtil.isNullOrEmpty(fq, true) && personalFQ == null) {
			// user has no restrictions every node is allowed
			return returnMap;
		}
		conf.put("facetMinCount", 1);
		if (personalFQ != null) {
			conf.put("fq", personalFQ);
		}

		final SHIQuery query = new SHIQuery();
		query.setRows(0);
		query.setHighlightSnippets(0);
		query.addParam("facet", "true");
		if (!StringUtil.isNullOrEmpty(fq)) {
			query.addFq(new SHIFilterQueryContainer(new SHIFilterQuery(fq)));
		}

		// Only keys that also appear as facet names in the auth search are kept, together with
		// their original counts.
		final SHIQueryResults res = getAuthSearchController().searchWithoutSave(query, conf);
		if (res != null && res.getFacets() != null) {
			final List<String> holdKeys = new ArrayList<String>();
			for (final SHIFacet fact : res.getFacets()) {
				for (final SHIFacetCount count : fact.getCounts()) {
					holdKeys.add(count.getName());
				}
			}
			// only leave entries from query in returnMap
			final Map<String, Long> resultMap = new HashMap<String, Long>();
			for (final Map.Entry<String, Long> entry : returnMap.entrySet()) {
				if (holdKeys.contains(entry.getKey())) {
					resultMap.put(entry.getKey(), entry.getValue());
				}
			}
			return resultMap;
		} else {
			// user has no files to see; so every node below is not allowed
			return new HashMap<String, Long>();
		}

	}

	public List<ITreeNodeData> authFilter(final List<ITreeNodeData> listOfCurrentNodes) {
		if (getAuthSearchController() == null || listOfCurrentNodes.isEmpty()) {
			return listOfCurrentNodes;
		}

		final SHIQuery query = new SHIQuery();
		query.setRows(0);
		query.setHighlightSnippets(0);
		query.addParam("facet", "true");
		final List<String> facetQuerys = new ArrayList<String>();
		final Set<String> endNodeAliasChain = new HashSet<>();
		for (final ITreeNodeData node : listOfCurrentNodes) {
			if (node.hasChildren()) {
				facetQuerys.add("aliasChain:" + node.getAliasChain() + "*");
			} else {
				endNodeAliasChain.add(node.getParentAliasChain());
			}
		}
		String endNodeQuery = "";
		for (final String aliasChain : endNodeAliasChain) {
			if (aliasChain == null) {
				continue;
			}
			final String[] aliasChainParts = aliasChain.split("/");
			// For the parent chain "a/b/c" (3 parts) this gives own field "level2" and empty field
			// "level4", so the clause becomes "(level2:c AND -level4:*)".
			final String ownLevelField = "level" + (aliasChainParts.length - 1);
			final String emptyLevelField = "level" + (aliasChainParts.length + 1);
			endNodeQuery += " OR (" + ownLevelField + ":" + aliasChainParts[aliasChainParts.length - 1] + " AND -" + emptyLevelField
					+ ":*)";
		}
		// Drops the " OR " in front of the first clause so the query does not start with an
		// operator.
		endNodeQuery = endNodeQuery.replaceFirst(" OR ", "");
		// check cache
		Map<String, List<ITreeNodeData>> cache = null;
		final String cacheKey = "TREEDATACONTROLLER_AUTHFILTER";
		final CacheableObject cachabel = new CacheableObject(propertyPrefix, getConfiguration());
		String key = "";
		for (final ITreeNodeData node : listOfCurrentNodes) {
			// The cache key is the aliases concatenated in list order, so the same nodes in a
			// different order are cached separately.
			key += node.getAlias();
		}
		// A cached list is returned before any search runs; on a miss the result is stored under
		// the same key.
		if (SHICacheManager.isCacheEnable(cachabel, cacheKey)) {
			cache = SHICacheManager.getCache(cachabel, cacheKey);
			if (cache.containsKey(key)) {
				final List<ITreeNodeData> cached = cache.get(key);

				if (cached != null) {
					return cached;
				}

			}
		}
		SHIQueryResults endNodeResult = null;
		if (!StringUtils.isBlank(endNodeQuery)) {
			query.setRows(1000);
			query.setQ(endNodeQuery);
			endNodeResult = getAuthSearchController().searchWithoutSave(query);
		}
		// The same query object is reused: the rows, q and facet settings from the end-node search
		// are overwritten here before the folder search runs.
		query.setFacetQueryList(facetQuerys);
		query.setFacetMinCount(1);
		query.setRows(0);
		query.setQ("*:*");
		final SHIQueryResults folderNodeResult = getAuthSearchController().searchWithoutSave(query);
		final List<ITreeNodeData> authorizedNodeList = createAuthorizedNodeList(listOfCurrentNodes, endNodeResult, folderNodeResult);
		if (cache != null) {
			cache.put(key, authorizedNodeList);
		}
		return authorizedNodeList;
	}

	/**
	 * Generates a list of alias that are allowed. Solrs facet query function is
	 * used for folder nodes and the facets for non folder nodes
	 */
	private static List<ITreeNodeData> createAuthorizedNodeList(final List<ITreeNodeData> currentNodes,
			final SHIQueryResults authorizedEndNodeResult, final SHIQueryResults authorizedFolderNodeResult) {
		final List<ITreeNodeData> authorizedNodeList = new ArrayList<ITreeNodeData>();
		final Set<String> authorizedAlias = new HashSet<String>();
		// A leaf is authorized when a returned hit carries its chain; the alias is the last "/"
		// segment of each aliasChain value.
		if (authorizedEndNodeResult != null && authorizedEndNodeResult.getHits() != null) {
			for (final SHIHitItem hit : authorizedEndNodeResult.getHits()) {
				final Object[] aliasChains = hit.getFieldValues("aliasChain");
				for (final Object aliasChain : aliasChains) {
					final String aliasChainCast = (String) aliasChain;
					final String[] aliasArray = aliasChainCast.split("/");
					authorizedAlias.add(aliasArray[aliasArray.length - 1]); // last Element is the alias
				}
			}
		}
		// The facet query keys have the form "aliasChain:<chain>*"; stripping the prefix and "*"
		// leaves the chain, whose last segment is the authorized alias. Solr returns every facet
		// query, also with count 0, so only those with a hit authorize their folder.
		// Without folder nodes no facet query was sent and the result holds none.
		if (authorizedFolderNodeResult.getFacetQuery() != null) {
			for (final Map.Entry<String, Integer> aliasChainQuery : authorizedFolderNodeResult.getFacetQuery().entrySet()) {
				if (aliasChainQuery.getValue() < 1) {
					continue;
				}
				final String aliasChain = aliasChainQuery.getKey().replaceFirst("aliasChain:", "").replace("*", "");
				final String[] aliasArray = aliasChain.split("/");
				if (aliasArray.length > 0) {
					authorizedAlias.add(aliasArray[aliasArray.length - 1]); // last Element is the alias
				}
			}
		}
		// Keeps the input order and drops every node whose alias was not authorized by either
		// search.
		for (final ITreeNodeData node : currentNodes) {
			if (authorizedAlias.contains(node.getAlias())) {
				authorizedNodeList.add(node);
			}
		}
		return authorizedNodeList;
	}

	/**
	 * Returns the number of elements to a given alias an the current level
	 * regarding of filterqueries.
	 *
	 * @param alias
	 *            - alias in question
	 * @param level
	 *            - level of this node
	 */
	private long getNumberOfDocumentsForAlias(final String alias, final int level) {
		String n_level = ftsLevelX + level;
		final Map<String, Object> config = new HashMap<String, Object>();
		config.put("parentAlias", alias);
		config.put("level", String.valueOf(level));
		config.put("n_level", n_level);
		config.put("ftsLevelX", ftsLevelX);
		config.put("FACET_LIMIT", FACET_LIMIT);

		SHIQueryResults queryResponse = null;
		queryResponse = searchController.searchWithoutSave(new SHIQuery("*:*"), config);

		Map<String, Long> returnMap = new HashMap<String, Long>();
		if (queryResponse != null) {
			final SHIFacet countMap = queryResponse.getFacet(n_level);
			if (countMap != null) {
				for (final SHIFacetCount elem : countMap.getCounts()) {
					returnMap.put(elem.getName(), elem.getCount());
				}
			}
		}
		// pruefen ob array an der stelle alias eintraege hat der dann zurueck
		returnMap = filterChildren(returnMap, config);
		// An alias that the count search or the auth filter removed counts as 0.
		final Long ret = returnMap.get(alias);
		if (ret == null) {
			return 0;
		} else {
			return ret.longValue();
		}
	}

	@Override
	public ISHIQueryEnhancer getFilterQueryEnhancer() {
		return filterQueryEnhancer;
	}

	/**
	 * Filter query enhancer that modifies a given query with available checked
	 * tree nodes.
	 */
	private class CheckboxTreeFilterQueryEnhancer implements ISHIQueryEnhancer {

		@Override
		public void enhance(final SHIQuery query) {
			final String fqString = getNodeFilterQuery();
			final SHIFilterQueryContainer fqc = new SHIFilterQueryContainer();
			// All checked nodes are ORed, so a document matching any checked node passes.
			fqc.setOperator(SHIQueryType.QueryOperator.OR);

			// The node filter query is a "|"-separated list of "field:value" entries; any entry
			// without exactly one ":" is logged and skipped.
			final String[] fqArray = fqString.split("\\|");
			for (int i = 0; i < fqArray.length; i++) {
				if (StringUtil.isNullOrEmpty(fqArray[i])) {
					continue;
				}
				final String[] keyValuePair = fqArray[i].split(":");
				if (keyValuePair != null && keyValuePair.length == 2) {
					// Puts "Level" in front of the trailing digits of the key, e.g. "field3"
					// becomes "fieldLevel3"; keys without trailing digits are kept as they are.
					final SHIFilterQuery fq = new SHIFilterQuery(keyValuePair[0].replaceFirst("(\\d+)$", "Level$1"), keyValuePair[1]);
					fqc.addFilterQueryEntry(fq);
				} else {
					LOGGER.error("invalid keyValuePair: " + fqArray[i]);
				}
			}

			if (!fqc.getFilterQueryEntries().isEmpty()) {
				query.addFq(fqc);
			}
		}

		@Override
		public String getName() {
			return "CheckboxTreeFilterQueryEnhancer";
		}

		@Override
		public void setName(final String name) {
			// name is not settable -> hardcoded;
		}

	}

	private class NodeLevelComparator<T> implements Comparator<ITreeNodeData> {

		@Override
		public int compare(final ITreeNodeData o1, final ITreeNodeData o2) {
			final int firstLevel = o1.getLevel();
			final int secondLevel = o2.getLevel();
			if (firstLevel > secondLevel) {
				return 1;
			} else if (firstLevel < secondLevel) {
				return -1;
			} else {
				return 0;
			}
		}

	}

	@Override
	public String getParamMethodName() {
		return super.getParam("methodName");
	}

	@Override
	public String getParamNodeID() {
		return super.getParam("nodeId");
	}

	@Override
	public String getParamPreventExpand() {
		return super.getParam("preventExpand");
	}
	
	@Override
	public void setNotesController(INotesController notesController){
		this.notesController = notesController;
	}
	
	@Override
	public INotesController getNotesController(){
		return this.notesController;
	}
	
	@Override
	public List<String> getNotesWithAlias(){
		return notesController.getAliasesWithNotes();
	}
	
	@Override
	public List<String> getNotesWithId(){
		return notesController.getNoteIds();
	}
	
	@Override
	public List<String> getNotesWithDocId(){
		return notesController.getDocIDsWithNotes();
	}

	@Override
	public void update() {
		if (StringUtil.getBoolean(getParam("resetTree"), false)) {
			expandedStateHandler.collapseAll();
			checkedStateHandler.resetCheckedStates();
		} else {
			checkCurrentAlias();// alias param
			updateCheckedStatesFromParams();// fq and treenewnode param
		}
	}

	protected void checkCurrentAlias() {
		String currentNodeAlias;
		currentNodeAlias = getParam("alias");
		// With a facet field prefix, or with no alias param, the alias is taken from the filter
		// query parameter instead.
		if (!StringUtil.isNullOrEmpty(facetFieldPrefix) || StringUtil.isNullOrEmpty(currentNodeAlias)) {
			currentNodeAlias = StringUtil.getStringInstance(getParam(fqParamName));
			if (StringUtil.isNullOrEmpty(facetFieldPrefix)) {
				// Strips a "levelN:" prefix, e.g. "level3:abc" becomes "abc".
				currentNodeAlias = currentNodeAlias.replaceFirst("^level\\d+:(.*)", "$1");
			} else {
				// Strips the prefix, level digits and optional quotes, e.g. prefix "f" turns
				// "f2:\"x/y\"" into "x/y"; "/" is then replaced as below.
				currentNodeAlias = currentNodeAlias.replaceFirst("^" + facetFieldPrefix + "\\d+:(?:\"){0,1}(.*?)(?:\"){0,1}$", "$1");
				currentNodeAlias = currentNodeAlias.replace("/", "¥");
			}
		}

		if (StringUtil.isNullOrEmpty(this.currentNodeAlias) && StringUtil.isNullOrEmpty(currentNodeAlias)) {
			return;
		}
		// A new alias triggers the full change handling; the same alias only re-expands when
		// expandCurrentNode is set.
		if (!currentNodeAlias.equals(this.currentNodeAlias)) {
			onCurrentNodeChanged(currentNodeAlias);
		} else if (expandCurrentNode) {
			expand(currentNodeAlias);
		}
	}

	/**
	 * If treeDataController views are driven by viewparams fq etc., then checked
	 * states of nodes will be updates from such. This happens only if one of the
	 * params have changed (otherwise, too much ressources when it happens on
	 * every request)
	 */
	private void updateCheckedStatesFromParams() {
		if (!isViewParamDriven()) {
			return;
		}
		// get the parameters:
		String givenViewParams = StringUtil.getStringInstance(getParam("fq"));
		String nodeAlias = StringUtil.getStringInstance(getParam("treenewnode"));
		// if they did not change, do nothing:

		if ((givenViewParams + "@" + nodeAlias).equals(currentFqAndTreeNewNode)) {
			return;
		}

		// Empty parameters clear the checked states only if UPDATE_ON_EMPTY_PARAMS is true, which
		// is the default.
		if (StringUtil.isNullOrEmpty(givenViewParams) && StringUtil.isNullOrEmpty(nodeAlias)
				&& !getConfiguration().getBoolean(getPropertyPrefix() + "UPDATE_ON_EMPTY_PARAMS", true)) {
			return;
		}

		// if they changed, update (and reset) the currently tracked values:
		currentFqAndTreeNewNode = givenViewParams + "@" + nodeAlias;

		// Checked states are rebuilt from fq only if fq differs from the current node filter
		// query.
		if (!getNodeFilterQuery().equals(givenViewParams)) {
			// For now: reset and re-check is required.
			resetCheckedStates();
			if (givenViewParams != null && !givenViewParams.isEmpty()) {
				// alias:Uncaughtness|-alias:JavaIssues
				String previouslyChecked[] = givenViewParams.split("\\||:");
				// Starts at 1 and steps by 2 so each alias is read together with the key before
				// it; a trailing key with no value is ignored.
				for (int i = 1; i < previouslyChecked.length; i += 2) {
					if (previouslyChecked[i - 1].startsWith("-")) {
						uncheck(previouslyChecked[i]);
					} else {
						check(previouslyChecked[i]);
					}
				}
			}
		}


			// treenewnode is applied after the fq rebuild in the form "field:alias"; a leading "-"
			// unchecks the alias.
			if (nodeAlias != null && !nodeAlias.isEmpty()) {
				if (nodeAlias.startsWith("-")) {
					uncheck(nodeAlias.split(":")[1]);
				} else {
					check(nodeAlias.split(":")[1]);
				}
			}

	}

	@Override
	public boolean isViewParamDriven() {
		return getConfiguration().getBoolean(getPropertyPrefix() + "IS_VIEWPARAM_DRIVEN", false);
		
		
	}

	@Override
	public void setTreeID(String treeID) {
		this.treeID = treeID;
	}

	@Override
	public String getTreeID() {
		return treeID;
	}



	public void setRootNodeAlias(final String alias) {
		this.rootNodeAlias = alias;
	}

	public String getRootNode() {
		return rootNodeAlias;
	}

	@Override
	public boolean isCompactTree() {
		return isCompactTree;
	}

	@Override
	public List<IStatefulTreeNode> getAllVisibleNodes() {
		// get current node with all parents &children
		IStatefulTreeNode currentNode = null;
		if (StringUtils.isNotBlank(getParam("workingAlias"))) {
			currentNode = getNode(getParam("workingAlias"), true);
			String aliasChain = "";
			if (currentNode != null) {
				aliasChain = currentNode.getData().getAliasChain();
			}
			// Only chains containing "/" are expanded, so a working alias at the top level expands
			// nothing.
			if (aliasChain.contains("/")) {
				expandAliasChain(aliasChain);
			}

		} else {
			currentNode = getCurrentNode(true);
		}
		if (currentNode == null) {
			// in case of empty queries
			currentNode = getNode(null, false);
			if (currentNode == null) {
				return null; // no node found
			}
		}
		String aliasChain = currentNode.getData().getAliasChain();
		// if this currentNode has a parent which is synchron with the parent,
		// only the part of the path from that parent on is used
		if (syncToParentPath != null && !syncToParentPath.isEmpty() && getParentSyncAlias(aliasChain) != null) {
			aliasChain = getParentSyncAlias(aliasChain);
		} else {
			if (!currentNode.getData().hasChildren()) {
				String parentAliasChain = currentNode.getData().getParentAliasChain();
				if (!StringUtil.isNullOrEmpty(parentAliasChain)) {
					aliasChain = parentAliasChain;
				}
			}
		}
		List<ITreeNodeData> nodeDatas = getTreeAccess().getNodeWithParentsAndChildren(aliasChain);
		if (nodeDatas == null) {
			return null;
		}// no node found
		List<IStatefulTreeNode> visibleNodes = new ArrayList<IStatefulTreeNode>(nodeDatas.size());
		IStatefulTreeNode node = null;
		for (ITreeNodeData nodeData : nodeDatas) {
			node = getStatefulNode(nodeData, getNodeExpandedState(nodeData.getAlias()), true);
			if (node != null) {
				visibleNodes.add(node);
			}
		}
		// get hitcounts
		visibleNodes = getHitCounts(visibleNodes);
		if (getConfiguration().getBooleanEntry(getPropertyPrefix(), PropertieEntry.TREE_HIDE_NODES)) {
			visibleNodes = hideNodes(visibleNodes);
		}

		return visibleNodes;
	}

	/**
	 * Returns true if the number of child nodes of the given node exceeds the,
	 * configured maximum number of child nodes.
	 *
	 * @see ITreeNodeData#getTotalChildCount()
	 * @param node
	 *            - the node to check
	 */
	@Override
	public boolean isTotalChildCountInExcess(IStatefulTreeNode node) {

		int configuredMaxChildCount = getConfiguration().getIntEntry(getPropertyPrefix(),
				PropertieEntry.TREE_MAX_TOTAL_CHILD_COUNT);

		// Only nodes with children can exceed the maximum.
		if (node.getData().hasChildren() && node.getData().getTotalChildCount() > configuredMaxChildCount) {
			return true;
		}
		return false;
	}

	private List<IStatefulTreeNode> hideNodes(List<IStatefulTreeNode> visibleNodes) {
		// get highest level
		int curMaxLevel = -1;
		// Relies on list order: the loop stops at the first node whose level repeats the current
		// maximum.
		for (IStatefulTreeNode curNode : visibleNodes) {
			if (curNode.getData().getLevel() > curMaxLevel) {
				curMaxLevel = curNode.getData().getLevel();
			} else if (curNode.getData().getLevel() == curMaxLevel) {
				break;
			}
		}
		// *1 get nodes from root
		int coutRootLevel = getConfiguration().getIntEntry(getPropertyPrefix(), PropertieEntry.TREE_HIDE_NODES_COUNT_ROOT);
		// *2 get nodes from current (level + 1 because of yes currentNode has
		// no
		// childNodes)
		int countCurrentNodeLevel = getConfiguration().getIntEntry(getPropertyPrefix(),
				PropertieEntry.TREE_HIDE_NODES_COUNT_CURRENT);
		countCurrentNodeLevel++;
		// *3 if countMaxLevel < *1 + *2 no hiding is neccessary
		int countMaxLevel = coutRootLevel + countCurrentNodeLevel;
		// Example: 2 root levels and 1 current level give a limit of 2 + 2 = 4; below that nothing
		// is hidden and every node keeps its own level as hide level.
		if (curMaxLevel < countMaxLevel) {
			for (IStatefulTreeNode curNode : visibleNodes) {
				curNode.getData().setHideLevel(curNode.getData().getLevel());
			}
			return visibleNodes;
		}
		// *4 hide other nodes
		boolean firstHideNode = true;
		int currentIndex = -1;
		IStatefulTreeNode placeHolderNode = null;
		for (IStatefulTreeNode curNode : visibleNodes) {
			if (curNode.getData().getLevel() < coutRootLevel) {
				curNode.getData().setHideLevel(curNode.getData().getLevel());
			} else if (curNode.getData().getLevel() > curMaxLevel - countCurrentNodeLevel) {
				// Nodes near the deepest level get hide levels counting back from
				// countCurrentNodeLevel - 1, e.g. with 2 current levels and a maximum of 5, level
				// 5 gets 1 and level 4 gets 0.
				curNode.getData().setHideLevel((countCurrentNodeLevel - 1) + (curNode.getData().getLevel() - curMaxLevel));
			} else {
				// Only the first hidden node causes a "..." placeholder, which is inserted at that
				// node's index.
				if (firstHideNode) {
					ITreeNodeData nodeData = new TreeNodeData("", "...", "", "", "placeholder", "", "", "", "", true,
							true, "", curMaxLevel, "", "");
					nodeData.setHideLevel(0);
					placeHolderNode = new StatefulTreeNode(nodeData);
					currentIndex = visibleNodes.indexOf(curNode);
					firstHideNode = false;
				}
			}

		}
		if (currentIndex != -1) {
			visibleNodes.add(currentIndex, placeHolderNode);
		}
		return visibleNodes;
	}

	/**
	 * Sets hitcounts for every list elements.
	 *
	 * @param visibleNodes
	 *            - list of nodes
	 * @return - visibleNodes with added hitcounts
	 */
	private List<IStatefulTreeNode> getHitCounts(List<IStatefulTreeNode> visibleNodes) {
		SHIQuery query = new SHIQuery();
		List<String> facets = new ArrayList<String>();
		for (IStatefulTreeNode node : visibleNodes) {
			int level = node.getData().getLevel();
            // The key built here must match the lookup key used when reading the counts below.
            String facetQuery = ftsLevelX + level + ":" + node.getData().getAlias();
            query.addFacetQuery(facetQuery);
		}
		query.setFacetFields(facets);
		query.setRows(0);

		query.setHighlightSnippets(0);

		SHIQueryResults queryResponse = searchController.searchWithoutSave(query);

		for (IStatefulTreeNode node : visibleNodes) {
			int level = node.getData().getLevel();
			if (queryResponse != null) {
				// Counts are read per node from the facet query map using the same
				// "<field><level>:<alias>" key.
				final long count = queryResponse.getFacetQuery().get(ftsLevelX + level + ":" + node.getData().getAlias());
				node.getStatus().setSearchHitCount(count);
			}
		}
		return visibleNodes;
	}

	/**
	 * Checks if there is a parent-sync path the given alias chain starts with
	 * and returns the first one found.
	 *
	 * @param aliasChain
	 *            the aliasChain to check for
	 * @return the matching parent-sync path or null
	 */
	private String getParentSyncAlias(String aliasChain) {
		String result = null; // default
		for (String parentSyncPath : syncToParentPath) {
			// Plain prefix match; the first configured path that matches wins.
			if (aliasChain.startsWith(parentSyncPath)) {
				return parentSyncPath;
			}
		}
		return result;
	}

	public ISearchController getAuthSearchController() {
		return authSearchController;
	}
	
	public void setAuthSearchController(ISearchController authSearchController) {
		this.authSearchController = authSearchController;
	}

	@Override
	public boolean getIsRoot(final IStatefulTreeNode node) {
		// A node is treated as the root if it is the configured root or if it has no parent chain.
		return node.getData().getAlias().equals(getRootNodeAlias()) || StringUtils.isBlank(node.getData().getParentAliasChain());
	}

	public ISearchHistoryController getSearchHistoryCtrl() {
		return searchHistoryCtrl;
	}

	public void setSearchHistoryCtrl(final ISearchHistoryController searchHistoryCtrl) {
		this.searchHistoryCtrl = searchHistoryCtrl;
	}



}
