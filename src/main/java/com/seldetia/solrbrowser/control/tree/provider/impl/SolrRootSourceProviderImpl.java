/*
 * Maintains the root sources of a tree, each a TreeSourceItem that wraps a TreeAccessImpl built
 * from a node of a separate root tree. The active source is marked by the isRootSource flag on a
 * list item rather than by a separate field. setActive moves that flag, building and appending a
 * source the first time an alias is requested, and publishes the chosen item through the
 * observable property. getActive reads the flag back and otherwise falls back to the first item
 * or, on request, to a default built from the root tree's root node. One lazily created solr
 * server provider is handed to every tree built here.
 */
package com.seldetia.solrbrowser.control.tree.provider.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.tree.provider.IRootSourceProvider;
import com.seldetia.solrbrowser.dataaccess.ITree;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessFactory;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;
import com.seldetia.solrbrowser.dataaccess.helper.ISolrServerProvider;
import com.seldetia.solrbrowser.dataaccess.helper.LazySolrServerProvider;
import com.seldetia.solrbrowser.dataaccess.impl.TreeAccessImpl;
import com.seldetia.solrbrowser.dataaccess.impl.TreeSourceItem;
import com.seldetia.solrbrowser.model.impl.ObservableProperty;
import com.seldetia.solrbrowser.model.tree.ITreeNodeData;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class SolrRootSourceProviderImpl extends Controller implements IRootSourceProvider {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SolrRootSourceProviderImpl.class);

	public SolrRootSourceProviderImpl() {
	}

	/**
	 * Items are appended by initSource, and the first element serves as the fallback active item
	 * in getActive and reset.
	 */
	private List<TreeSourceItem> roots = new ArrayList<>();
	private ITree rootTree;
	private ISolrServerProvider provider;
	private TreeSourceItem defaultEntry;

	/**
	 * Separate controller to maintain the root nodes.
	 */
	public ITree getRootTree() {
		// Fetched once from the data access factory as the CDP type, unless one was injected
		// through setRootTree.
		if (rootTree == null) {
			rootTree = (ITree) DataAccessFactory.getDataAccessObject(DataAccessTypes.CDP);
		}
		return rootTree;
	}

	public void setRootTree(final ITree rootTree) {
		this.rootTree = rootTree;
	}

	@Override
	public List<TreeSourceItem> getList() {
		return roots;
	}

	/**
	 * Marks the item with the given alias as active, initializing it first
	 * if it is not yet part of the list.
	 */
	@Override
	public boolean setActive(final String id) {
		// With no flagged item this is the first list entry, so asking for that alias returns true
		// without flagging it or notifying observers.
		TreeSourceItem i = getActive();
		if (i != null && i.rootAlias.equals(id)) {
			return true;
		}

		LOGGER.info("switch active from " + (i == null ? "empty" : i.rootAlias) + " to " + id);

		// reset
		for (TreeSourceItem item : roots) {
			item.isRootSource = false;
		}

		// get item
		Optional<TreeSourceItem> source = roots.stream().filter(item -> item.rootAlias.contentEquals(id)).findFirst();
		TreeSourceItem newRoot;
		boolean wasSuccessful = true;
		if (!source.isPresent()) {
			// On success initSource appends the new item, which is why it is taken from the end of
			// the list.
			wasSuccessful = initSource(id);
			if (!wasSuccessful) {
				return wasSuccessful;
			}
			newRoot = roots.get(roots.size() - 1);
		} else {
			newRoot = source.get();
		}

		// overwrite
		newRoot.isRootSource = true;
		// Only this path updates the observable; reset changes flags without notifying listeners.
		observableActiveItem.set(newRoot);
		return wasSuccessful;
	}

	/**
	 * Creates a {@link TreeAccessImpl} and adds the list item.
	 */
	protected boolean initSource(final String rootAlias) {
		// A missing node or an ignored type returns false without touching the list.
		ITreeNodeData node = getRootTree().getNode(rootAlias);

		if (isIgnoreNode(node)) {
			return false;
		}

		try {
			TreeAccessImpl tree = new TreeAccessImpl(node);
			String alias = node.getAlias();
			tree.setSolrServerProvider(getSolrProvider());
			tree.setPropertyPrefix(getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.BASE_TREE_PREFIX));
			tree.setModelFacadeRead(getModelFacade());

			// The key is the prefix with HIDE_ROOT_NODE appended, e.g. prefix "tree." gives
			// "tree.HIDE_ROOT_NODE"; an absent entry means false.
			boolean hideRootNode = getConfiguration().getBoolean(getPropertyPrefix() + "HIDE_ROOT_NODE", false);

			// The second argument appends two underscores to the alias, e.g. "abc" becomes
			// "abc__"; the item starts unflagged until setActive marks it.
			roots.add(
				new TreeSourceItem(node.getAliasChain(), alias + "__", tree, alias, node.getTitle(), false, hideRootNode));
			return true;
		} catch (Exception e) {
			// Any failure while building the tree is logged and reported as false.
			LOGGER.error(e.getMessage(), e);
			return false;
		}
	}

	private boolean isIgnoreNode(ITreeNodeData node) {
		// A null node counts as ignored.
		if (node != null && !matchesIgnoreType(node)) {
			return false;
		} else {
			return true;
		}
	}

	private boolean matchesIgnoreType(ITreeNodeData node) {
		List<String> ignoreTypes = modelFacade.getConfiguration().getListEntry(propertyPrefix, PropertieEntry.ROOT_IGNORE_TYPE);
		boolean acceptEmptyTypes = modelFacade.getConfiguration().getBooleanEntry(propertyPrefix, PropertieEntry.ROOT_ACCEPT_EMPTY_TYPES);
		boolean shouldIgnore = false;

		// A typed node is ignored only when its type exactly equals an entry of the ignore list;
		// an untyped node is ignored unless empty types are accepted.
		if (!StringUtil.isNullOrEmpty(node.getType())) {
			shouldIgnore = ignoreTypes.stream().anyMatch(node.getType()::equals);
		} else if (acceptEmptyTypes) {
			shouldIgnore = false;
		} else {
			shouldIgnore = true;
		}

		return shouldIgnore;
	}

	/**
	 * Lazily creates the solr server provider attached to the root trees.
	 */
	protected ISolrServerProvider getSolrProvider() {
		// Created once and shared by every tree built in initSource.
		if (provider == null) {
			provider = new LazySolrServerProvider(getModelFacade(), DataAccessTypes.CDP);
		}
		return provider;
	}

	@Override
	public void reset() {
		LOGGER.info("provider reset");
		for (TreeSourceItem item : roots) {
			item.isRootSource = false;
		}
		// Reset makes the first entry active instead of leaving nothing flagged.
		if (!roots.isEmpty()) {
			roots.get(0).isRootSource = true;
		}
	}

	/**
	 * Updates the active root
	 */
	@Override
	public ObservableProperty<TreeSourceItem> getObservable() {
		return observableActiveItem;
	}

	/**
	 * Holds the currently active root item.
	 */
	private ObservableProperty<TreeSourceItem> observableActiveItem = new ObservableProperty<>("treeSource");

	/**
	 * Default entry built from the root tree, not from solr.
	 */
	protected TreeSourceItem getDefaultEntry() {
		// Cached after the first call; it wraps the root tree itself with two empty strings and is
		// not added to the list.
		if (defaultEntry == null) {
			final ITree rootTree = getRootTree();
			final ITreeNodeData rootNode = getRootTree().getRootNode();
			defaultEntry = new TreeSourceItem("", "", rootTree, rootNode.getAlias(), rootNode.getTitle(), true);
		}
		return defaultEntry;
	}

	@Override
	public TreeSourceItem getActive() {
		return getActive(false);
	}

	@Override
	public TreeSourceItem getActive(final boolean withDefault) {
		// Precedence is the flagged item, then the first list entry, then the default entry, which
		// is used only when withDefault is set; an empty list with withDefault false gives null.
		TreeSourceItem defaultEntry = (roots.size() > 0 ? roots.get(0) : null);
		if (defaultEntry == null && withDefault) {
			defaultEntry = getDefaultEntry();
		}

		Optional<TreeSourceItem> root = roots.stream().filter(item -> item.isRootSource).findFirst();
		LOGGER.debug("has " + (!root.isPresent() ? "no" : "") + " root found(active)");

		TreeSourceItem active = root.orElse(defaultEntry);
		LOGGER.debug("provider return " + (active == null ? "empty" : active.rootAlias) + " as active");

		return active;
	}
}
