/*
 * Keeps an editable tree of nodes stored as Solr documents. Each node's place comes from an
 * aliasChain path such as "r/a/b", and its order among siblings comes from a dash-separated
 * itemCounter that holds one zero-padded part per level. Reads go through getChildrenOf,
 * getRootNode and getNodeWithParentsAndChildren, which add per-user filters when an auth
 * controller is set. Edits (insert, delete, move up or down, move into a folder, renumber) fetch
 * the affected subtrees sorted by itemCounter, recompute the counters with changeItemCount or
 * updateItemCounterPart, and write them back followed by a commit. Each edit returns NodeItem
 * records with old and new chains, counters and sources. treeItemCounterBase and rootNodeAlias are
 * shared state, filled on demand by generateRoot and getRootNodeAlias.
 */
package com.seldetia.solrbrowser.dataaccess.edit.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.dataaccess.TreeDefaults;
import com.seldetia.solrbrowser.dataaccess.edit.ITreeEdit;
import com.seldetia.solrbrowser.dataaccess.edit.NodeItem;
import com.seldetia.solrbrowser.dataaccess.edit.TreeMoveActions;
import com.seldetia.solrbrowser.dataaccess.edit.solr.TreeSolrFields;
import com.seldetia.solrbrowser.dataaccess.impl.TreeAccessImpl;
import com.seldetia.solrbrowser.model.tree.ITreeNodeData;
import com.seldetia.solrbrowser.model.tree.impl.TreeNodeData;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.impl.UserImpl;
import com.seldetia.solrbrowser.util.impl.SHICDPUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.response.UpdateResponse;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrInputDocument;

/**
 * abstract class for ITreeEdit of folder structure based implementation
 */
public abstract class ASolrTreeEditImpl extends TreeAccessImpl implements ITreeEdit {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(ASolrTreeEditImpl.class);
	/**
	 * Prefix set once by setItemCounter; an empty string means it has not been set yet.
	 */
	protected String treeItemCounterPrefix = "";
	/**
	 * Counter given to generated root nodes; set by setItemCounter or setTreeItemCounterBase, or
	 * filled with all-zero parts in generateRoot when empty.
	 */
	protected String treeItemCounterBase = "";
	/**
	 * Fields written as atomic "set" operations when moved documents are saved; the constructor
	 * replaces this list with the configured constants.
	 */
	private List<String> updateFields = new ArrayList<>();
	/**
	 * Fields left out of documents rebuilt for moves.
	 */
	private List<String> copyFields = new ArrayList<>();
	/**
	 * When null, most queries run without a user filter and deleteNode logs an error.
	 */
	private IAuthController authController;
	/**
	 * Cached alias of the root node, filled on demand by getRootNodeAlias.
	 */
	private String rootNodeAlias;

	/**
	 * Loads the field lists that buildMoveNodesInputDocument uses to decide how each field of a
	 * moved document is written.
	 */
	public ASolrTreeEditImpl() {
		updateFields = Arrays.asList(TreeSolrFields.UPDATE_FIELDS);
		copyFields = Arrays.asList(TreeSolrFields.COPY_FIELDS);
	}

	/**
	 * get child nodes of an node
	 * @param alias
	 *            alias of parent node (folder)
	 * @param level
	 * @return list of ITreeNodeData instances
	 */
	@Override
	public List<ITreeNodeData> getChildrenOf(final String alias, final int level) {
		long start = System.currentTimeMillis();
		try {

			String[] fqs = null;
			StringBuilder childFq = new StringBuilder("(");
			// Escaping keeps aliases that contain Solr syntax characters from breaking the query.
			String escapedAlias = ClientUtils.escapeQueryChars(alias);
			childFq.append("(").append(fldParentAliasChain).append(":*/").append(escapedAlias);
			childFq.append(" OR ").append(fldParentAliasChain).append(":\"").append(escapedAlias).append("\"").append(")");
			// getRootNodeAlias may query Solr itself and write a new root document when none
			// exists.
			if (getAuthController() != null && getRootNodeAlias() != null) {
				childFq.append(") AND (user:\"" + getAuthController().getCurrentUser().getUserId() + "\" OR alias:"
						+ getRootNodeAlias());
			}
			childFq.append(")");
			// With several documents per item, only the one whose counter field is 0 stands for
			// the node, so each node comes back once.
			if (multiDocsPerItem) {
				fqs = new String[] { childFq.toString(), fldDocCounter + ":0" };
			} else {
				fqs = new String[] { childFq.toString() };
			}

			List<ITreeNodeData> nodes = solrDocumentsToTreeNodeDatas(getQueryResults("*:*", fqs, getDefaultFields(),
					null, null));
			// A null result is returned as is, without enrichment.
			if (nodes == null) {
				return null;
			}

			// The parent's document id lets the data provider and the skip rules below compare
			// children with the parent's document.
			String parentDocId = null;
			ITreeNodeData parentNode = getNode(alias);
			if (parentNode != null) {
				parentDocId = parentNode.getDocID();
			}
			nodeDataProvider.addDataToNodes(nodes, level, alias, parentDocId);

			// Iterator.remove lets entries be dropped while the list is walked.
			if (skipEmptyNodes || skipSubEntriesOnDocLevel) {
				Iterator<ITreeNodeData> it = nodes.iterator();
				while (it.hasNext()) {
					ITreeNodeData node = it.next();
					// Drops leaves that have no document id.
					if (skipEmptyNodes && !node.hasChildren() && StringUtil.isNullOrEmpty(node.getDocID())) {
						it.remove();
					}
					// Drops leaves that point to the same document as their parent.
					if (skipSubEntriesOnDocLevel && !StringUtil.isNullOrEmpty(parentDocId) && !node.hasChildren()
							&& parentDocId.equals(node.getDocID())) {
						it.remove();
					}
				}
			}

			return nodes;
		} finally {
			// Timing is logged in finally, so it is recorded on early returns and on exceptions
			// too.
			LOGGER.debug("getChildrenOf: time: " + (System.currentTimeMillis() - start) + "; " + "alias: " + alias);
		}
	}

	/**
	 * @param parentAliasChain
	 *            parent-node-aliases (aliasChain)
	 * @param newNodePosition
	 *            position in order for new insert
	 * @param newNode
	 *            new ITreeNodeData instance
	 * @return changed node items, or null if committing failed
	 */
	@Override
	public List<NodeItem> insertNode(final String parentAliasChain, int newNodePosition,
			final ITreeNodeData newNode) {
		List<NodeItem> changedNodeItems = new ArrayList<>();
		List<SolrDocument> items = null;
		boolean newRoot = false;
		// The last segment of the chain names the parent: "r/a/b" gives parent "b".
		String[] aliases = parentAliasChain.split("/");
		String parentAlias = aliases[aliases.length - 1];
		ITreeNodeData parentNode = getNode(parentAlias);
		// When the parent is not in the index, a root is built from the whole chain with an empty
		// parent chain. It is written at once only when USE_PARENT_AS_ROOT is on; otherwise it
		// goes out below together with the new node.
		if (parentNode == null) {
			parentNode = generateRoot(parentAliasChain, newNode);
			((TreeNodeData) parentNode).setParentAliasChain("");
			newRoot = true;
			if (getConfiguration().getBooleanEntry(getPropertyPrefix(), PropertieEntry.USE_PARENT_AS_ROOT)
					&& !commitDocs(Arrays.asList(convertITreenodeDataToSolrInputDocument(parentNode, false)))) {
				LOGGER.warn("parent as root failed!");
			}
		}
		List<ITreeNodeData> childList = getChildrenOf(parentNode.getAlias(), parentNode.getLevel());
		ITreeNodeData oldNode = null;
		boolean updateItemCounter = true;
		// If a child with the new node's alias already exists, its position is read from its
		// itemCounter part at its own level. For example, "000001-000004" at level 1 gives 4, and
		// a request for position 4 keeps the existing counter.
		for (ITreeNodeData child : childList) {
			if (child.getAlias().equals(newNode.getAlias())) {
				oldNode = child;
				int oldPos = Integer.parseInt(oldNode.getItemCounter().split("-")[oldNode.getLevel()]);
				if (oldPos == newNodePosition) {
					updateItemCounter = false;
				}
			}
		}
		// level indexes the itemCounter part that orders the new node among its siblings.
		int level = parentNode.getLevel() + 1;
		String newItemCounter = "";
		// Position -1 means append: a folder goes after the existing folders, and anything else
		// goes after the last child.
		if (newNodePosition == -1) {
			items = new ArrayList<>();
			if (childList == null || childList.size() == 0) {
				newNodePosition = 0;
				// For a first child, parent counter "000001-000000" with level 1 becomes
				// "000001-000001".
				newItemCounter = changeItemCount(parentNode.getItemCounter(), level, 0);
			} else {
				if (TreeDefaults.EDIT_FOLDER_TYPE.equals(newNode.getType())) {
					int folders = getNumberOfFolders(childList);
					newNodePosition = folders;
					// The folder takes the slot of the first child after the folders, and that
					// child and its subtree are shifted down below.
					items = getFollowerItemsWithChildren(childList, newNodePosition);
					newItemCounter = getNewItemCounter(items, childList, parentNode, level);
				} else {
					newNodePosition = childList.size();
					// Appending after the last child "000001-000003" at level 1 gives
					// "000001-000004".
					newItemCounter = changeItemCount(childList.get(childList.size() - 1).getItemCounter(), level, 0);
				}
			}
		} else {
			// With an explicit position, the new node takes the counter of the child now at that
			// index, or follows the last child when the index is past the end.
			items = getFollowerItemsWithChildren(childList, newNodePosition);
			if (oldNode != null && !updateItemCounter) {
				newItemCounter = oldNode.getItemCounter();
			} else {
				newItemCounter = getNewItemCounter(items, childList, parentNode, level);
			}
		}

		List<SolrInputDocument> solrDocumentList = new ArrayList<>();
		// hasChildren is resolved by a child query here but then set to true, since the parent now
		// holds the new node. The parent document is saved only when it was generated as a new
		// root.
		SolrInputDocument newParentItem = convertITreenodeDataToSolrInputDocument(parentNode);
		newParentItem.setField("hasChildren", true);
		if (newRoot) {
			solrDocumentList.add(newParentItem);
		}
		SolrInputDocument newItem = convertITreenodeDataToSolrInputDocument(newNode);
		newItem.setField("parentAliasChain", parentAliasChain);
		newItem.setField("itemCounter", newItemCounter);
		solrDocumentList.add(newItem);
		// The same chain is passed as old and new chain because an insert has no earlier location.
		NodeItem node = new NodeItem(String.valueOf(newItem.getFieldValue("aliasChain")),
				String.valueOf(newItem.getFieldValue("aliasChain")),
				String.valueOf(newItem.getFieldValue("itemCounter")), null);
		changedNodeItems.add(node);

		// Each follower and each descendant fetched with it moves one step down at the new node's
		// level. For example, "000001-000004-000002" becomes "000001-000005-000002", so the
		// subtree keeps its relative order.
		for (SolrDocument item : items) {
			SolrInputDocument doc = new SolrInputDocument();
			String aliasChain = String.valueOf(item.getFirstValue("aliasChain"));
			String itemCounter = String.valueOf(item.getFieldValue("itemCounter"));
			if (oldNode == null || updateItemCounter) {
				itemCounter = changeItemCount(itemCounter, level, 0);
			}
			Map<String, Object> operation = new HashMap<>();
			// changeItemCount returns "" for a blank or too-short counter; in that case no set
			// operation is added for the document.
			if (itemCounter != null && !itemCounter.isEmpty()) {
				operation.put("set", itemCounter);
				doc.setField("itemCounter", operation);
			}
			// Only the id and the atomic itemCounter update are sent, so the other stored fields
			// are left untouched.
			doc.setField("id", item.getFirstValue("id"));
			solrDocumentList.add(doc);
			node = new NodeItem(aliasChain, aliasChain, itemCounter, null);
			changedNodeItems.add(node);
		}

		// All changes go out in one add and one commit; null tells the caller that the commit
		// failed.
		if (!commitDocs(solrDocumentList)) {
			return null;
		}

		return changedNodeItems;
	}

	/**
	 * Adds the batch and commits; any exception is logged and reported as false instead of being
	 * thrown.
	 */
	private boolean commitDocs(final List<SolrInputDocument> solrDocumentList) {
		try {
			getServer().add(solrDocumentList);
			getServer().commit();
			return true;
		} catch (Exception e) {
			LOGGER.error("comitting nodes wasn't successful", e);
			return false;
		}
	}

	private String getNewItemCounter(final List<SolrDocument> items, final List<ITreeNodeData> childList,
			final ITreeNodeData parentNode, final int level) {
		// If there are no followers, the counter comes right after the last child, or is the first
		// counter under the parent when there are no children. Otherwise it is the first
		// follower's counter, because insertNode shifts that follower down one step.
		String newItemCounter = null;
		if (items == null || items.size() == 0) {
			if (childList.size() == 0) {
				newItemCounter = changeItemCount(parentNode.getItemCounter(), level, 0);
			} else {
				newItemCounter = changeItemCount(childList.get(childList.size() - 1).getItemCounter(), level, 0);
			}
		} else {
			newItemCounter = String.valueOf(items.get(0).getFieldValue("itemCounter"));
		}
		return newItemCounter;
	}

	private int getNumberOfFolders(final List<ITreeNodeData> childList) {
		// Counts children of the edit folder type; insertNode uses this count as the append
		// position for a new folder.
		int result = 0;
		for (ITreeNodeData node : childList) {
			if (TreeDefaults.EDIT_FOLDER_TYPE.equals(node.getType())) {
				result++;
			}
		}
		return result;
	}

	/**
	 * generate a tree root
	 * @param parentAliasChain
	 *            aliases
	 * @param newNode
	 *            new node
	 * @return node instance
	 */
	protected ITreeNodeData generateRoot(final String parentAliasChain, final ITreeNodeData newNode) {
		// Without a configured base, one all-zero part is built per level; with 3 levels and 6
		// digits the loop yields "-000000-000000-000000".
		if (treeItemCounterBase.isEmpty()) {
			LOGGER.warn("treeitemcounterbase is empty!");
			int level = getConfiguration().getInt(getPropertyPrefix() + "itemCounter.level", 6);
			for (int i = 0; i < level; i++) {
				treeItemCounterBase = treeItemCounterBase + "-" + generateItemCounterPart(0);
			}
			treeItemCounterBase.replaceFirst("\\-", "");
		}

		// Strips the leading dash, which turns the example into "000000-000000-000000".
		if (treeItemCounterBase.startsWith("-")) {
			treeItemCounterBase = treeItemCounterBase.substring(1);
		}

		Map<String, String> configuredTypes = getConfiguration().getStringMapEntry(getPropertyPrefix(),
				PropertieEntry.TREEACCESS_SPECIAL_TYPES);

		String rootType = null;
		// A special type applies when the chain ends with its key; if several keys match, the one
		// met last in the map's iteration wins.
		for (String entry : configuredTypes.keySet()) {
			if (parentAliasChain.endsWith(entry)) {
				rootType = configuredTypes.get(entry);
			}
		}

		if (rootType == null) {
			rootType = TreeDefaults.MOUNT_TYPE;
		}

		// The level is the number of chain segments minus one, so "r/a" gives level 1.
		return new TreeNodeData(parentAliasChain, null, null, null, rootType, null, null, null, null, true,
				false, treeItemCounterBase, 0, "", "", parentAliasChain.split("/").length - 1);
	}

	protected String changeItemCount(final String itemCounter, final int level, final int inc) {
		// inc 0 adds one, inc 1 subtracts one, and any other value only re-pads; the result never
		// drops below zero. For example, ("000001-000002-000000", 1, 0) gives
		// "000001-000003-000000". Returns "" when the counter is blank or has fewer than level+1
		// parts; a non-numeric part throws NumberFormatException.
		if (StringUtils.isBlank(itemCounter)) {
			LOGGER.error("The CDP Entry have no ItemCounter");
			return "";
		}
		String[] levelCounts = itemCounter.split("-");
		if (levelCounts.length < level + 1) {
			LOGGER.error(
					"The CDP Entry have a ItemCounter that is smaller than the level. \nItemCounter:" + itemCounter);
			return "";
		}
		String count = levelCounts[level];
		int iCount = Integer.parseInt(count);
		if (inc == 0) {
			iCount++;
		} else if (inc == 1) {
			iCount--;
		}
		if (iCount < 0) {
			iCount = 0;
		}
		String incCounter = generateItemCounterPart(iCount);
		String newItemCounter = "";

		// Rebuilds all parts, each with a leading dash, and then drops the first dash.
		for (int i = 0; i < levelCounts.length; i++) {
			if (i == level) {
				newItemCounter = newItemCounter + "-" + incCounter;
			} else {
				newItemCounter = newItemCounter + "-" + levelCounts[i];
			}
		}
		return newItemCounter.replaceFirst("-", "");
	}

	protected String generateItemCounterPart(final int count) {
		// Left-pads with zeros to the configured width, which defaults to 6, so 7 becomes
		// "000007". Longer numbers come back unpadded and are not cut.
		int digits = getConfiguration().getInt(getPropertyPrefix() + "itemCounter.digit", 6);
		String itemCounterTmp = String.valueOf(count);
		int addDigit = digits - itemCounterTmp.length();
		for (int n = 0; n < addDigit; n++) {
			itemCounterTmp = "0" + itemCounterTmp;
		}

		return itemCounterTmp;
	}

	protected List<SolrDocument> getFollowerItemsWithChildren(final List<ITreeNodeData> childList, final int pos) {
		// Takes the chains of the children from index pos on and ORs prefix wildcards over
		// aliasChainString, so each follower comes back with all its descendants.
		List<String> aliasChains = new ArrayList<>();
		for (int i = 0; i < childList.size(); i++) {
			if (i >= pos) {
				aliasChains.add(childList.get(i).getAliasChain());
			}
		}
		String query = "";

		for (String aliasChain : aliasChains) {
			query = query + " OR aliasChainString:" + aliasChain + "*";
		}
		query = query.replaceFirst(" OR ", "");

		SolrQuery solrQuery = new SolrQuery(query);

		solrQuery.addField("*");
		// Integer.MAX_VALUE rows keeps paging from cutting off any document, and sorting by
		// itemCounter lists each parent before its subtree.
		solrQuery.setRows(Integer.MAX_VALUE);
		solrQuery.addSort("itemCounter", SolrQuery.ORDER.asc);
		// With an auth controller, only the current user's documents are fetched.
		if (getAuthController() != null) {
			solrQuery.setFilterQueries(new String[] { "user:" + getAuthController().getCurrentUser().getUserId() });
		}

		QueryResponse response = null;
		try {
			response = getServer().query(solrQuery, SolrRequest.METHOD.POST);
		} catch (Exception e) {
			LOGGER.fatal("Can not get Nodes to Change from Solr");
		}
		return response.getResults();
	}

	private SolrInputDocument convertITreenodeDataToSolrInputDocument(final ITreeNodeData node) {
		// Converts with a child lookup, so hasChildren reflects the stored children.
		return convertITreenodeDataToSolrInputDocument(node, true);
	}

	private SolrInputDocument convertITreenodeDataToSolrInputDocument(final ITreeNodeData node,
			final boolean hasChildrenResolve) {
		// Builds a full document from the node. The id is the alias, so one alias maps to one
		// document. Passing false skips the child query; generated roots use this.
		SolrInputDocument doc = new SolrInputDocument();
		doc.setField("alias", node.getAlias());
		doc.setField("aliasChain", node.getAliasChain());
		doc.setField("anchor", node.getAnchor());
		doc.setField("code", node.getCode());
		doc.setField("imgc", node.getImgc());
		doc.setField("imgo", node.getImgo());
		doc.setField("level", node.getLevel());
		doc.setField("type", node.getType());
		doc.setField("title", node.getTitle());
		doc.setField("parentAliasChain", node.getParentAliasChain());
		doc.setField("src", node.getDocID());
		if (hasChildrenResolve) {
			doc.setField("hasChildren",
					getChildrenOf(node.getAlias(), node.getLevel()).size() > 0 ? true : false);
		} else {
			doc.setField("hasChildren", false);
		}
		doc.setField("user", node.getUser());
		doc.setField("company", node.getCompany());
		doc.setField("itemCounter", node.getItemCounter());
		doc.setField("cargo", node.getCargo());
		// Adds level0..levelN fields derived from the alias chain.
		for (Map.Entry<String, String> level : getLevelsByNode(node).entrySet()) {
			doc.setField(level.getKey(), level.getValue());
		}
		doc.setField("id", node.getAlias());
		List<String> additionalInformations = getConfiguration().getListEntry(getPropertyPrefix(),
				PropertieEntry.CDP_ADDITIONAL_FIELDS);
		// An extra configured field is set only when the model facade returns a non-empty
		// parameter array for it.
		additionalInformations.forEach(additional -> {
			String[] params = getModelFacadeRead().getParamArray(additional);
			if (params != null && params.length > 0) {
				doc.setField(additional, params);
			}
		});
		return doc;
	}

	private Map<String, String> getLevelsByNode(final ITreeNodeData node) {
		return getLevelsByAliasChain(node.getAliasChain());
	}

	private Map<String, String> getLevelsByAliases(final String[] aliases) {
		// Maps each chain segment to a numbered field: ["r","a","b"] gives level0=r, level1=a and
		// level2=b.
		Map<String, String> result = new HashMap<>();
		for (int i = 0; i < aliases.length; i++) {
			result.put("level" + i, aliases[i]);
		}
		return result;
	}

	@Override
	public List<NodeItem> deleteNode(final String alias) {
		// A blank alias returns null without touching the index.
		if (StringUtils.isBlank(alias) || alias == "\t") {
			return null;
		}
		ITreeNodeData node = getNode(alias);
		node.getType();
		String nodeAliasChain = node.getAliasChain();
		// The escaped chain is used for both the lookup and the delete, so both address the same
		// subtree.
		nodeAliasChain = ClientUtils.escapeQueryChars(nodeAliasChain);
		String escapedAlias = ClientUtils.escapeQueryChars(alias);
		// Matches the node by alias, plus every document whose aliasChainString starts with the
		// node's chain, which is the whole subtree.
		String searchQuery = "(aliasChainString:(" + nodeAliasChain + "*) OR alias:" + escapedAlias + ") ";
		SolrQuery query = new SolrQuery(searchQuery);
		query.setFields("aliasChainString", "src", "itemCounter");
		query.setRows(Integer.MAX_VALUE);

		List<NodeItem> nodeList = new ArrayList<>();

		QueryResponse result;
		try {
			result = getServer().query(query, SolrRequest.METHOD.POST);
			if (result.getStatus() != 0) {
				return null;
			}

		} catch (Exception e) {
			LOGGER.fatal("Can Not find Nodes with Query: " + searchQuery);
			e.printStackTrace();
			return null;
		}
		int deletedLevel = node.getLevel();

		List<SolrDocument> items = result.getResults();

		// Removed documents are recorded before deletion so the caller gets their chains and src
		// values.
		for (int i = 0; i < items.size(); i++) {
			String aliasChain = String.valueOf(result.getResults().get(i).getFirstValue("aliasChainString"));
			String srcValue = String.valueOf(result.getResults().get(i).getFirstValue("src"));
			List<String> src = new ArrayList<>();
			src.add(srcValue);
			NodeItem nodeItem = new NodeItem(aliasChain, null, null, src);
			nodeList.add(nodeItem);
		}

		String deleteQuery = "aliasChainString:(" + nodeAliasChain + "*) OR alias:" + escapedAlias;
		try {
			LOGGER.info("DeleteQuery:" + deleteQuery);
			UpdateResponse deleteResult = getServer().deleteByQuery(deleteQuery);
			// The commit makes the delete visible before the remaining siblings are read again
			// below.
			getServer().commit();
			if (deleteResult.getStatus() != 0) {
				LOGGER.fatal("Nodes can not be deleted in CDP.\nStatus:" + deleteResult.getStatus()
						+ "\nDelete Query:" + deleteQuery);
				return null;
			}
		} catch (Exception e) {
			LOGGER.fatal("Can Not delete Nodes with Query: " + deleteQuery);
			e.printStackTrace();
			return null;
		}

		// Remaining descendants of the deleted node's parent are renumbered; sorting by
		// itemCounter keeps each sibling ahead of its own subtree.
		String parentFilter = "aliasChainString:(" + node.getParentAliasChain() + "/*)";

		SolrQuery query2 = new SolrQuery("*:*");
		query2.addFilterQuery(parentFilter);
		if (getAuthController() != null && getAuthController().getCurrentUser() != null) {
			String userFilter = "user:" + getAuthController().getCurrentUser().getUserId();
			query2.addFilterQuery(userFilter);
		} else {
			LOGGER.error(
					"Attention: Your EditTree has no AuthController, which is necessary for filtering the userspecific content.");
		}
		// getUserFilterQuery is added as a further filter whether or not an auth controller
		// exists.
		query2.addFilterQuery(getUserFilterQuery());
		query2.setFields("aliasChainString", "src", "itemCounter", "id");
		query2.setRows(Integer.MAX_VALUE);
		query2.addSort("itemCounter", SolrQuery.ORDER.asc);

		QueryResponse result2;
		try {
			result2 = getServer().query(query2, SolrRequest.METHOD.POST);
			if (result2.getStatus() != 0) {
				return null;
			}

		} catch (Exception e) {
			LOGGER.fatal("Can Not find Nodes with Query: " + query2.toString());
			e.printStackTrace();
			return null;
		}

		List<SolrDocument> items2 = result2.getResults();
		List<SolrInputDocument> solrDocumentList = new ArrayList<>();
		int index = 0;
		// index counts documents at the deleted node's level, starting at 1, and every document
		// takes the current index at that level. Siblings "000001-000001" and "000001-000003"
		// become parts 1 and 2, and their descendants take the new number of their ancestor.
		for (SolrDocument item : items2) {
			String itemCounter = String.valueOf(item.getFieldValue("itemCounter"));
			String[] aliasChain = item.getFirstValue("aliasChainString").toString().split("/");
			// The level comes from the chain: "r/a/b" is level 2.
			int itemLevel = aliasChain.length - 1;
			if (itemLevel == deletedLevel) {
				index++;
			}
			String newItemCounter = "";
			try {
				newItemCounter = updateItemCounterPart(deletedLevel, index, itemCounter);
			} catch (ArrayIndexOutOfBoundsException e) {
				LOGGER.error("");
				continue;
			}

			Map<String, Object> operation = new HashMap<>();
			operation.put("set", newItemCounter);

			SolrInputDocument doc = new SolrInputDocument();
			doc.setField("id", item.getFirstValue("id"));
			doc.setField("itemCounter", operation);
			solrDocumentList.add(doc);
		}

		// Nothing is written when no siblings remain.
		if (!solrDocumentList.isEmpty()) {
			try {
				getServer().add(solrDocumentList);
				getServer().commit();
			} catch (Exception e) {
				return null;
			}
		}

		return nodeList;
	}

	public String updateItemCounterPart(final int level, final int index, final String itemCounter)
			throws ArrayIndexOutOfBoundsException {
		// Replaces the part at level with the padded index: (1, 2, "000001-000005-000000") gives
		// "000001-000002-000000". Throws ArrayIndexOutOfBoundsException when the counter has no
		// part at that level.
		String[] chunks = itemCounter.split("-");
		if (level >= chunks.length) {
			throw new ArrayIndexOutOfBoundsException();
		}
		chunks[level] = generateItemCounterPart(index);
		StringBuilder sb = new StringBuilder();
		for (String current : chunks) {
			sb.append(current);
			sb.append("-");
		}
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	@Override
	public List<NodeItem> changeAllItemCounts(final String alias, final int level, final String itemCounter) {
		// Renumbers without excluding any document.
		return changeAllItemCounts(alias, level, itemCounter, new ArrayList<>());
	}

	@Override
	public List<NodeItem> changeAllItemCounts(final String alias, final int level, String itemCounter,
			final List<SolrDocument> blacklist) {

		// Renumbers the whole subtree under alias in itemCounter order, starting from the given
		// counter. The returned NodeItems carry the same old and new chain because only counters
		// change.
		List<ITreeNodeData> childList = getChildrenOf(alias, level);
		List<SolrDocument> changeItems = getFollowerItemsWithChildren(childList, 0);
		List<NodeItem> changedNodeItems = new ArrayList<>();

		List<SolrInputDocument> solrDocumentList = new ArrayList<>();
		int curLevel;
		int lastLevel = level;

		// Documents whose id matches a blacklist entry keep their counters and are left out of the
		// result.
		if (!blacklist.isEmpty()) {
			List<SolrDocument> remove = new ArrayList<>();
			for (SolrDocument item : changeItems) {
				for (SolrDocument bItem : blacklist) {
					if (item.get("id").equals(bItem.get("id"))) {
						remove.add(item);
						break;
					}
				}
			}
			changeItems.removeAll(remove);
		}
		// Example starting from "000002-000000-000000" at level 0. A child at level 1 takes the
		// deeper branch and gets "000002-000001-000000", and its sibling gets
		// "000002-000002-000000". That sibling's child at level 2 gets "000002-000002-000001". A
		// following level-1 node clears the parts past 1 and gets "000002-000003-000000".
		for (SolrDocument item : changeItems) {
			curLevel = -1;
			String val = String.valueOf(item.getFirstValue("level"));
			try {
				curLevel = Integer.parseInt(val);
				if (lastLevel == curLevel) {
					itemCounter = this.changeItemCount(itemCounter, curLevel, 0);
				} else if (lastLevel > curLevel) {
					String[] countArray = itemCounter.split("-");
					for (int i = curLevel + 1; i < countArray.length; i++) {
						countArray[i] = generateItemCounterPart(0);
					}
					itemCounter = this.changeItemCount(StringUtil.mkString(countArray, "-"), curLevel, 0);
				} else if (lastLevel < curLevel) {
					String[] countArray = itemCounter.split("-");
					countArray[curLevel] = generateItemCounterPart(0);
					itemCounter = this.changeItemCount(StringUtil.mkString(countArray, "-"), curLevel, 0);
				}
				lastLevel = curLevel;
			} catch (NumberFormatException e) {
				LOGGER.error("level of " + item.getFieldValue("alias") + " is not a number!");
			}

			SolrInputDocument doc = new SolrInputDocument();
			Map<String, Object> operation = new HashMap<>();
			operation.put("set", itemCounter);
			doc.setField("id", item.getFirstValue("id"));
			doc.setField("itemCounter", operation);
			solrDocumentList.add(doc);
			List<String> srcs = new ArrayList<>();
			// src is included only when the document has one.
			if (item.containsKey("src")) {
				srcs.add(item.getFirstValue("src").toString());
			}
			String oldChain = String.valueOf(item.getFirstValue("aliasChain"));
			NodeItem node = new NodeItem(oldChain, oldChain, itemCounter, srcs);
			changedNodeItems.add(node);
		}

		if (!solrDocumentList.isEmpty()) {
			try {
				getServer().add(solrDocumentList);
				getServer().commit();
			} catch (Exception e) {
				LOGGER.error("update failure", e);
				return null;
			}
		}
		return changedNodeItems;
	}

	@Override
	public void setTreeItemCounterBase(final String treeItemCounterBase) {
		// Replaces the counter that generateRoot gives to new roots.
		this.treeItemCounterBase = treeItemCounterBase;
	}

	@Override
	public List<NodeItem> moveNode(final String alias, final TreeMoveActions action) {
		// Returns null for a blank alias or a missing action.
		if (StringUtils.isBlank(alias) || alias == "\t" || action == null) {
			return null;
		}
		ITreeNodeData node = getNode(alias);
		String nodeAliasChain = node.getAliasChain();

		List<NodeItem> changedNodeItems = new ArrayList<>();

		// The first entry of getParentAliasses is taken as the direct parent.
		String parentAlias = getParentAliasses(alias).get(0);
		ITreeNodeData parentNode = getNode(parentAlias);
		int level = node.getLevel();
		List<ITreeNodeData> parentChildList = getChildrenOf(parentNode.getAlias(), parentNode.getLevel());

		int index = 0;

		// Finds the node among its siblings by chain; if none matches, index stays 0.
		for (int i = 0; i < parentChildList.size(); i++) {
			if (parentChildList.get(i).getAliasChain().contentEquals(nodeAliasChain)) {
				index = i;
				break;
			}
		}

		ITreeNodeData switchedNode;
		// Moving the first node up or the last node down is not possible and returns null.
		if (action == TreeMoveActions.UP && index > 0) {
			switchedNode = parentChildList.get(index - 1);
		} else if (action == TreeMoveActions.DOWN && index + 1 < parentChildList.size()) {
			switchedNode = parentChildList.get(index + 1);
		} else {
			return null;
		}

		String query = "";
		// Fetches both the node's subtree and the neighbour's subtree in one query, sorted by
		// counter.
		query = "aliasChainString:" + node.getAliasChain() + "* OR alias:" + node.getAlias()
				+ " OR aliasChainString:" + switchedNode.getAliasChain() + "* OR alias:" + switchedNode.getAlias();
		SolrQuery solrQuery = new SolrQuery(query);
		solrQuery.setRows(Integer.MAX_VALUE);
		solrQuery.addSort("itemCounter", SolrQuery.ORDER.asc);

		QueryResponse response = null;
		try {
			response = getServer().query(solrQuery, SolrRequest.METHOD.POST);
		} catch (Exception e) {
			LOGGER.fatal("Can not get Nodes to Change from Solr");
			return null;
		}
		List<SolrDocument> items = response.getResults();

		int increment = 0;
		String newItemCounter = "";

		List<SolrInputDocument> solrDocumentList = new ArrayList<>();

		// In counter order the upper subtree comes first and gets +1 (inc 0) at the node's level;
		// once the lower subtree starts, increment becomes 1 and the rest get -1. For UP the lower
		// subtree is the node's, and for DOWN it is the neighbour's. For example, a node at
		// "000001-000003" moving up past "000001-000002" at level 1: the neighbour becomes part 3
		// and the node becomes part 2.
		for (SolrDocument item : items) {
			String itemAliasChain = String.valueOf(item.getFirstValue("aliasChain"));
			if (action == TreeMoveActions.UP) {
				if (itemAliasChain.startsWith(nodeAliasChain)) {
					increment = 1;
				}
			} else if (action == TreeMoveActions.DOWN) {
				if (itemAliasChain.startsWith(switchedNode.getAliasChain())) {
					increment = 1;
				}
			} else {
				return null;
			}
			newItemCounter = String.valueOf(item.getFieldValue("itemCounter"));

			newItemCounter = changeItemCount(newItemCounter, level, increment);
			String aliasChain = String.valueOf(item.getFirstValue("aliasChain"));

			Map<String, Object> operation = new HashMap<>();
			operation.put("set", newItemCounter);
			SolrInputDocument doc = new SolrInputDocument();
			doc.setField("id", item.getFirstValue("id"));
			doc.setField("itemCounter", operation);
			solrDocumentList.add(doc);

			List<String> src = new ArrayList<>();
			// Every document is updated, but only those with a non-empty src appear in the
			// returned list.
			if (item.getFirstValue("src") != null
					&& !StringUtil.isNullOrEmpty(item.getFirstValue("src").toString(), true)) {

				for (Object value : item.getFieldValues("src").toArray()) {
					src.add(String.valueOf(value));
				}

				NodeItem nodeItem = new NodeItem(aliasChain, aliasChain, newItemCounter, src);
				changedNodeItems.add(nodeItem);
			}
		}

		try {
			getServer().add(solrDocumentList);
			getServer().commit();
		} catch (Exception e) {
			return null;
		}

		return changedNodeItems;
	}

	/**
	 * @param alias
	 *            aliases
	 * @param action
	 *            actions
	 * @param targetAliasChain
	 *            target
	 * @return list
	 */
	@Override
	public List<NodeItem> moveNodes(final List<String> alias, final TreeMoveActions action,
			final String targetAliasChain) {

		// Only MOVE_TO_FOLDER is handled; other actions return null.
		if (action != TreeMoveActions.MOVE_TO_FOLDER) {
			return null;
		}

		String targetAlias = SHICDPUtil.getAliasFromAliasChain(targetAliasChain);
		Map<String, NodeItem> changes = new HashMap<>();
		// The target structure is the target node plus all of its descendants.
		List<SolrDocument> targetStructure = __buildStructure(targetAlias, true);
		List<SolrDocument> srcStructure = null;
		List<SolrDocument> workingCopy = null;
		// lastSize marks where the documents appended by the next merge begin in targetStructure.
		int lastSize = targetStructure.size();

		for (String currentAlias : alias) {
			srcStructure = __buildStructure(currentAlias, true);
			// The merge edits the copies, so srcStructure keeps the old chains for
			// __findOldDocument.
			workingCopy = __cloneCollection(srcStructure);

			// A missing target folder is created as a root node and read again before the first
			// merge.
			if (targetStructure.isEmpty() && !srcStructure.isEmpty()) {
				ITreeNodeData parentNode = generateRoot(targetAliasChain, null);
				if (!commitDocs(Arrays.asList(convertITreenodeDataToSolrInputDocument(parentNode, false)))) {
					LOGGER.error("root creation failed");
					return null;
				}
				targetStructure = __buildStructure(targetAlias, true);
			}
			/* we dont want to move stuff twice ;) */
			if (String.valueOf(srcStructure.get(0).getFirstValue("parentAliasChain"))
					.equals(String.valueOf(targetStructure.get(0).getFirstValue("aliasChain")))) {
				// Reached when the first source document already has the target chain as its
				// parent.
				continue;
			}
			targetStructure = __merge(targetStructure, workingCopy);
			// Writes every document of the merged target structure, keyed by aliasChain, not only
			// the moved ones.
			if (!updateDocs(listToMap(targetStructure))) {
				LOGGER.error("save process of move nodes failed");
				break;
			}
			// If the merge removed as many existing entries as it appended, the size did not grow,
			// so the start of the appended block moves back by the number inserted.
			if (lastSize == targetStructure.size()) {
				lastSize -= workingCopy.size();
			}

			// Each appended document yields one NodeItem keyed by alias; the old chain comes from
			// the matching source document, or from the document itself when there is no match.
			for (SolrDocument doc : targetStructure.subList(lastSize, targetStructure.size())) {
				String alia = String.valueOf(doc.getFirstValue("aliasChain")).replaceFirst(".*\\/", "");
				if (!changes.containsKey(alia)) {
					SolrDocument old = __findOldDocument(alia, srcStructure);
					if (old == null) {
						old = doc;
					}
					changes.put(alia, _generateNodeItem(doc, old));
				}
			}
			lastSize = targetStructure.size();
		}

		List<NodeItem> res = new ArrayList<>();
		List<String> added = new ArrayList<>();
		for (Map.Entry<String, NodeItem> node : changes.entrySet()) {
			added.add(node.getKey());
			res.add(node.getValue());
		}

		// Siblings of each changed node are renumbered too; their NodeItems are added unless that
		// alias is already listed.
		for (NodeItem node : __updateSiblings(res)) {
			if (!added.contains(node.getAlias())) {
				res.add(node);
				added.add(node.getAlias());
			}
		}

		return res;
	}

	private Map<String, SolrDocument> listToMap(final List<SolrDocument> input) {
		// A later document with the same aliasChain replaces an earlier one.
		Map<String, SolrDocument> res = new HashMap<>();

		for (SolrDocument doc : input) {
			res.put(String.valueOf(doc.getFirstValue("aliasChain")), doc);
		}

		return res;
	}

	private List<SolrDocument> __cloneCollection(final List<SolrDocument> srcStructure) {
		// The copy keeps only the first value of each field, turned into a String, so numeric
		// fields such as level come back as strings and are later read with parseInt.
		List<SolrDocument> copy = new ArrayList<>();
		for (SolrDocument current : srcStructure) {
			SolrDocument clone = new SolrDocument();
			for (String field : current.getFieldNames()) {
				clone.setField(field, String.copyValueOf(String.valueOf(current.getFirstValue(field)).toCharArray()));
			}
			copy.add(clone);
		}
		return copy;
	}

	private List<NodeItem> __updateSiblings(final List<NodeItem> nodes) {
		// For each changed node, the parent's children and their subtrees are reloaded and
		// renumbered in counter order from a base whose part at the node's level is zero. For
		// example, a first counter "000001-000005-000000" at level 1 gives base
		// "000001-000000-000000", and the siblings then get "000001-000001-000000" and
		// "000001-000002-000000". Each document is increased only at its own level. Each alias is
		// saved and reported once.
		List<NodeItem> res = new ArrayList<>();
		Map<String, SolrDocument> changed = new HashMap<>();
		for (NodeItem node : nodes) {
			String nodeAliasChain = node.getAliasChain();
			int lvl = nodeAliasChain.split("/").length - 1;
			// The parent alias is the segment before the last one: "r/a/b" gives "a".
			String parentAlias = SHICDPUtil.getAliasFromAliasChain(nodeAliasChain.substring(0, nodeAliasChain.lastIndexOf("/")));
			List<ITreeNodeData> children = getChildrenOf(parentAlias, lvl);
			if (children.size() == 0) {
				continue;
			}
			List<SolrDocument> childDocs = __convertNodeDataToSolrDoc(children);
			if (childDocs.size() == 0) {
				continue;
			}

			SolrDocument lastDoc = childDocs.get(0);
			String[] counters = String.valueOf(lastDoc.getFirstValue("itemCounter")).split("-");
			counters[lvl] = generateItemCounterPart(0);
			String lastItemCounter = StringUtil.mkString(counters, "-");
			String aliasChain = nodeAliasChain;
			for (SolrDocument doc : childDocs) {
				aliasChain = String.valueOf(doc.getFirstValue("aliasChain"));
				lastItemCounter = changeItemCount(lastItemCounter, aliasChain.split("/").length - 1, 0);
				LOGGER.debug(nodeAliasChain + "->" + lastItemCounter);
				doc.setField("itemCounter", lastItemCounter);
				NodeItem n = _generateNodeItem(doc, doc);
				if (!changed.containsKey(n.getAlias())) {
					res.add(n);
					changed.put(n.getAlias(), doc);
				}
			}
		}
		updateDocs(changed);
		return res;
	}

	private List<SolrDocument> __convertNodeDataToSolrDoc(final List<ITreeNodeData> children) {
		// ORs the children's chains into prefix queries and sends them in batches; a negative
		// configured chunk size puts all children into one batch.
		String query = "";
		int chunkSize = getConfiguration().getIntEntry(getPropertyPrefix(),
				PropertieEntry.EDITCONTROLLER_CHUNK_SIZE);

		if (chunkSize < 0) {
			chunkSize = children.size();
		}

		List<SolrDocument> result = new ArrayList<>();
		ITreeNodeData node = null;

		for (int i = 0; i < children.size(); i++) {
			node = children.get(i);
			query += (query.contentEquals("") ? "" : " OR ") + "aliasChainString:" + node.getAliasChain() + "*";

			// A batch is sent when there is only one child, when i divides the chunk size evenly,
			// or at the last child, so the last accumulated query is never left unsent.
			if (children.size() == 1 || i > 0 && chunkSize % i == 0 || i == children.size() - 1) {
				SolrQuery solrQuery = new SolrQuery(query);
				solrQuery.addField("*");
				solrQuery.setRows(Integer.MAX_VALUE);
				solrQuery.addSort("itemCounter", SolrQuery.ORDER.asc);
				_query(solrQuery, result);
				query = "";
			}
		}

		// Returns null rather than an empty list when nothing was found.
		return result.size() > 0 ? result : null;
	}

	private void _query(final SolrQuery solrQuery, final List<SolrDocument> result) {
		// A failed query is logged and leaves result unchanged, so callers get whatever earlier
		// batches returned.
		QueryResponse response = null;
		try {
			response = getServer().query(solrQuery, SolrRequest.METHOD.POST);
			SolrDocumentList res = response.getResults();
			if (res != null && res.size() > 0) {
				for (SolrDocument doc : res) {
					result.add(doc);
				}
			}
		} catch (Exception e) {
			LOGGER.fatal("Can not get Nodes to Change from Solr for query: " + solrQuery.toQueryString(), e);
		}
	}

	private SolrDocument __findOldDocument(final String alias, final List<SolrDocument> srcStructure) {
		// Linear search by alias that returns the first match, or null.
		SolrDocument res = null;
		for (SolrDocument doc : srcStructure) {
			if (alias.equals(String.valueOf(doc.getFieldValue("alias")))) {
				res = doc;
				break;
			}
		}
		return res;
	}

	private List<SolrDocument> __merge(final List<SolrDocument> targetStructure,
			final List<SolrDocument> toInsertStructure) {

		// Changes targetStructure in place and returns it, with the moved documents appended at
		// its end and re-parented under newParent, its first document.
		SolrDocument newParent = targetStructure.get(0);
		List<SolrDocument> workingCopy = new ArrayList<>(targetStructure.size());

		// workingCopy holds the target list in reverse, so the search below finds the last
		// document at the child level, the current last child.
		for (int i = targetStructure.size() - 1; i >= 0; i--) {
			workingCopy.add(targetStructure.get(i));
		}

		int newLevel = Integer.parseInt(String.valueOf(newParent.getFirstValue("level"))) + 1;
		SolrDocument sibling = null;
		int lastLevel = -1;

		// When only the target node exists, the first moved document becomes the anchor and is
		// placed directly under the target; lastLevel keeps its original level.
		if (targetStructure.size() == 1) {
			sibling = toInsertStructure.get(0);
			lastLevel = Integer.parseInt(String.valueOf(sibling.getFirstValue("level")));
			sibling.setField("level", newLevel);
			sibling.setField("parentAliasChain", newParent.getFirstValue("aliasChain"));
			String aliasChain = String.valueOf(newParent.getFirstValue("aliasChain")) + "/"
					+ String.valueOf(sibling.getFirstValue("alias"));
			sibling.setField("aliasChain", aliasChain);
		} else {
			for (int i = 0; i < workingCopy.size(); i++) {
				if (newLevel == Integer.parseInt(String.valueOf(workingCopy.get(i).getFirstValue("level")))) {
					sibling = workingCopy.get(i);
					break;
				}
			}
		}

		if (sibling != null) {
			int last = -1;

			// Existing target documents with the same alias as an inserted document are removed,
			// so a node already under the target is replaced.
			for (SolrDocument current : toInsertStructure) {
				for (int i = 0; i < targetStructure.size(); i++) {
					String documentToRemove = (String) targetStructure.get(i).getFirstValue("alias");
					if (documentToRemove.equals(current.getFirstValue("alias"))) {
						LOGGER.info(String.valueOf(current.getFieldValue("alias")));
						targetStructure.remove(i);
					}
				}
				// The first moved document becomes a sibling of the anchor at the anchor's level.
				// Its counter follows the anchor's, or is the first counter under the target when
				// the anchor is the document itself.
				if (last < 0) {
					int lvl = Integer.parseInt(String.valueOf(sibling.getFirstValue("level")));
					// last holds the original level of the previous moved document, so later
					// documents are placed by comparing original levels.
					last = sibling.getFirstValue("alias").equals(current.getFirstValue("alias")) ? lastLevel
							: Integer.parseInt(String.valueOf(current.getFirstValue("level")));
					current.setField("level", lvl);
					current.setField("parentAliasChain", sibling.getFirstValue("parentAliasChain"));
					String aliasChain = String.valueOf(sibling.getFirstValue("parentAliasChain")) + "/"
							+ String.valueOf(current.getFirstValue("alias"));
					current.setField("aliasChain", aliasChain);
					if (sibling.getFirstValue("alias").equals(current.getFirstValue("alias"))) {
						current.setField("itemCounter", this.changeItemCount(
								String.valueOf(newParent.getFirstValue("itemCounter")), lvl, 0));
					} else {
						current.setField("itemCounter", this.changeItemCount(
								String.valueOf(sibling.getFirstValue("itemCounter")), lvl, 0));
					}
					// The levelN fields are rewritten from the new chain.
					for (Map.Entry<String, String> entry : getLevelsByAliases(aliasChain.split("/")).entrySet()) {
						current.setField(entry.getKey(), entry.getValue());
					}
					targetStructure.add(current);
				} else {

					// Each later document is placed relative to before, the last appended one:
					// deeper goes under it, shallower goes one level up, and equal becomes its
					// sibling. Example: a target at level 0 with counter "000001-000000-000000"
					// whose last child is "000001-000002-000000". Moving X (level 2) with child Y
					// (level 3) gives X level 1 with "000001-000003-000000" and Y level 2 with
					// "000001-000003-000001".
					int currentLevel = Integer.parseInt(String.valueOf(current.getFirstValue("level")));
					SolrDocument before = targetStructure.get(targetStructure.size() - 1); /* get last */

					int lvl = -1;
					if (currentLevel < last) {
						lvl = Integer.parseInt(String.valueOf(before.getFirstValue("level"))) - 1;
						current.setField("level", lvl);
						String temp = String.valueOf(before.getFirstValue("parentAliasChain"));
						// The parent chain one level up is before's parent chain without its last
						// segment.
						current.setField("parentAliasChain", temp.substring(0, temp.lastIndexOf("/")));
						String[] parts = String.valueOf(before.getFirstValue("itemCounter")).split("-");
						// The part below the new level is reset to zero before lvl is increased.
						parts[lvl + 1] = generateItemCounterPart(0);
						temp = StringUtil.mkString(parts, "-");
						temp = changeItemCount(temp, lvl, 0);
						current.setField("itemCounter", temp);
					} else if (currentLevel > last) {
						lvl = Integer.parseInt(String.valueOf(before.getFirstValue("level"))) + 1;
						current.setField("level", lvl);
						current.setField("parentAliasChain", before.getFirstValue("aliasChain"));
						current.setField("itemCounter", this.changeItemCount(
								String.valueOf(before.getFirstValue("itemCounter")), lvl, 0));
					} else {
						current.setField("level", before.getFirstValue("level"));
						current.setField("parentAliasChain", before.getFirstValue("parentAliasChain"));
						current.setField("itemCounter", this.changeItemCount(
								String.valueOf(before.getFirstValue("itemCounter")),
								Integer.parseInt(String.valueOf(before.getFirstValue("level"))), 0));
					}

					String aliasChain = String.valueOf(current.getFirstValue("parentAliasChain")) + "/"
							+ String.valueOf(current.getFirstValue("alias"));
					current.setField("aliasChain", aliasChain);
					for (Map.Entry<String, String> entry : getLevelsByAliases(aliasChain.split("/")).entrySet()) {
						current.setField(entry.getKey(), entry.getValue());
					}
					LOGGER.debug(current.getFirstValue("aliasChain") + "->"
							+ current.getFirstValue("itemCounter"));
					targetStructure.add(current);
					// Stores the original level for the next comparison.
					last = currentLevel;
				}
			}
		}

		return targetStructure;
	}

	private boolean updateDocs(final Map<String, SolrDocument> updates) {

		// Adds each document separately and commits once after all of them; any exception is
		// logged and returns false.
		try {
			for (Map.Entry<String, SolrDocument> out : updates.entrySet()) {
				getServer().add(buildMoveNodesInputDocument(out.getValue()));
			}
			getServer().commit();
			return true;
		} catch (Exception e) {
			LOGGER.error("update docs failure", e);
			return false;
		}
	}

	private SolrInputDocument buildMoveNodesInputDocument(final SolrDocument out) {
		// Fields in updateFields become atomic set operations, fields in copyFields are left out,
		// and all others are copied as plain values.
		SolrInputDocument result = new SolrInputDocument();

		for (String key : out.getFieldNames()) {
			if (updateFields.contains(key)) {
				Map<String, Object> map = new HashMap<>();
				map.put("set", out.get(key));
				result.setField(key, map);
			} else if (!copyFields.contains(key)) {
				result.setField(key, out.get(key));
			}
		}
		return result;
	}

	protected Map<String, String> getLevelsByAliasChain(final String aliasChain) {
		// For example, "r/a" gives level0=r and level1=a.
		return getLevelsByAliases(aliasChain.split("/"));
	}

	private NodeItem _generateNodeItem(final SolrDocument current, final SolrDocument old) {
		// The old chain comes from old; the new chain, counter and src values come from current.
		// When both are the same document, the NodeItem shows no chain change.
		String oldChain = String.valueOf(old.getFirstValue("aliasChain"));
		String newChain = String.valueOf(current.getFirstValue("aliasChain"));
		String newCounter = String.valueOf(current.getFirstValue("itemCounter"));

		List<String> srcs = new ArrayList<>();
		Object srcList = current.getFieldValues("src");
		ArrayList<String> convertedSrcList = null;

		// src values may arrive as an ArrayList or as a String array; the warning is logged
		// whenever they are not an ArrayList, including when they are absent.
		if (srcList instanceof ArrayList) {
			convertedSrcList = (ArrayList<String>) srcList;
		} else {
			LOGGER.warn(":generateNodeItem::srcList could not be converted to ArrayList, continuing with trying to convert to String Array");

		}

		if (srcList != null) {
			if (convertedSrcList != null) {
				for (Object src : convertedSrcList.toArray()) {
					srcs.add(String.valueOf(src));
				}

			} else {
				for (Object src : (String[]) srcList) {
					srcs.add(String.valueOf(src));
				}
			}
		}

		return new NodeItem(oldChain, newChain, newCounter, srcs);
	}

	private List<SolrDocument> __buildStructure(final String alias, final boolean deep) {
		List<SolrDocument> structure = new ArrayList<>();
		// Structural fields are added to the default fields because the merge reads and rewrites
		// them.
		String[] fields = (String[]) ArrayUtils.addAll(getDefaultFields(),
				new String[] { "id", "parentAliasChain", "level", "aliasChain" });
		String[] fq = null;
		// Deep mode matches the node, its direct children (parent chain ends in "/alias") and
		// deeper descendants (parent chain contains "/alias/"); otherwise it matches only the node
		// and its direct children. For alias "a", a document under "r/a" matches the second term
		// and one under "r/a/b" the third.
		if (deep) {
			fq = new String[] { "alias:" + alias + " OR parentAliasChain:*/" + alias + " OR parentAliasChain:*/" + alias
					+ "/*" };
		} else {
			fq = new String[] { "alias:" + alias + " OR parentAliasChain:*/" + alias };
		}
		SolrDocumentList res = getQueryResults("*:*", fq, fields, new String[0], null);
		for (SolrDocument doc : res) {
			structure.add(doc);
		}
		return structure;
	}

	/**
	 * Set the itemCounter Number of the Selected Node
	 * @param itemCounter
	 *            item counter parts separated by "-"
	 * @param level
	 *            number of item counter parts
	 */
	@Override
	public void setItemCounter(final String itemCounter, final int level) {
		// The prefix can be set once. While it is empty it is built from exactly level parts, so
		// ("000001-000002", 2) gives "000001-000002". A null counter, or a part count that differs
		// from level, logs and returns without touching the base.
		if (treeItemCounterPrefix.equals("")) {
			if (itemCounter == null) {
				LOGGER.error("ItemCounter must not be null.");
				return;
			}
			String[] itemCounterParts = itemCounter.split("-");
			if (itemCounterParts.length != level) {
				LOGGER.error("Level and number of substrings must be equal.");
				return;
			}
			for (int i = 0; i < level; i++) {
				treeItemCounterPrefix += "-" + itemCounterParts[i];
			}
			treeItemCounterPrefix = treeItemCounterPrefix.replaceFirst("-", "");
		} else {
			LOGGER.error("ItemCounter already set. ItemCounter must not be modified.");
		}
		// Also reached after the already-set error, so the base is reset to the existing prefix.
		treeItemCounterBase = treeItemCounterPrefix;
	}

	@Override
	public ITreeNodeData getRootNode() {
		// Uses the cached alias, which may be null and then selects the parentless-document query.
		return getRootNode(rootNodeAlias);
	}

	@Override
	public ITreeNodeData getRootNode(final String rootAlias) {
		SolrQuery solrQuery = new SolrQuery();
		// Without an alias, matches a document whose parentAliasChain is empty or missing; with an
		// alias, matches the document with that alias. Only the first row is read.
		if (StringUtil.isNullOrEmpty(rootAlias)) {
			solrQuery.setQuery("(" + fldParentAliasChain + ":\"\") OR (-" + fldParentAliasChain + ":* AND *:*)");
		} else {
			solrQuery.setQuery(fldAlias + ":\"" + rootAlias + "\"");
		}
		solrQuery.setStart(0);
		solrQuery.setFields(getDefaultFields());
		solrQuery.setRows(1);
		String userFilterQuery = getUserFilterQuery();
		if (!StringUtil.isNullOrEmpty(userFilterQuery)) {
			solrQuery.addFilterQuery(userFilterQuery);
		}
		// Optional extra filter, configured as filterQuery under the property prefix.
		String addFilterQuery = getConfiguration().getString(getPropertyPrefix() + "filterQuery");
		if (!StringUtil.isNullOrEmpty(addFilterQuery)) {
			solrQuery.addFilterQuery(addFilterQuery);
		}
		SolrClient server = getServer();
		if (server == null) {
			LOGGER.error("no server");
			return null;
		}
		LOGGER.debug("Query:" + solrQuery);
		try {
			QueryResponse queryResponse = server.query(solrQuery, SolrRequest.METHOD.POST);
			SolrDocumentList list = queryResponse.getResults();
			List<ITreeNodeData> nodesToReturn = solrDocumentsToTreeNodeDatas(list);
			// If no root is found, one is generated from the configured ROOT_NODE alias, written
			// without a child lookup, and the query is run again.
			if (!(nodesToReturn.size() > 0)) {
				LOGGER.info("no nodes found in " + this.getClass().getName() + " try to generate a rootnode");
				String rootNodeAlias = getConfiguration().getString(this.getPropertyPrefix() + "ROOT_NODE");
				TreeNodeData parentNode = (TreeNodeData) generateRoot(rootNodeAlias, null);
				parentNode.setParentAliasChain("");
				if (!commitDocs(Arrays.asList(convertITreenodeDataToSolrInputDocument(parentNode, false)))) {
					LOGGER.warn("parent as root failed!");
				}
				queryResponse = server.query(solrQuery, SolrRequest.METHOD.POST);
				list = queryResponse.getResults();
				nodesToReturn = solrDocumentsToTreeNodeDatas(list);
				if (!(nodesToReturn.size() > 0)) {
					LOGGER.info("no nodes found in " + this.getClass().getName());
				}
			}
			ITreeNodeData rootNode = nodesToReturn.get(0);
			((TreeNodeData) rootNode).setParentAliasChain("");
			this.setRootNode(rootNode);
			return rootNode;
		} catch (SolrServerException e) {
			LOGGER.error("solr exception appeare", e);
		} catch (IOException e) {
			LOGGER.error("io exception appeare", e);
		}

		return null;
	}

	public String getRootNodeAlias() {
		// Returns the cached alias when set; otherwise asks getRootNode, which may create a root,
		// and caches its alias.
		if (!StringUtil.isNullOrEmpty(rootNodeAlias)) {
			return rootNodeAlias;
		}
		rootNodeAlias = getRootNode().getAlias();
		return rootNodeAlias;
	}

	@Override
	protected void init() {
		super.init();
		// Set after super.init(), so later lookups use the aliasChainString field.
		this.fldAliasChain = "aliasChainString";
	}

	@Override
	public List<ITreeNodeData> getNodeWithParentsAndChildren(final String aliasChain) {
		// Builds one filter per alias along the chain plus the direct children. For "r/a" it
		// matches alias "r", alias "a" and documents whose parentAliasChain is exactly "r/a".
		if (StringUtil.isNullOrEmpty(aliasChain)) {
			LOGGER.error("empty aliasChain");
			return null;
		}
		String[] aliasses = aliasChain.split("\\/");
		StringBuilder filterQuery = new StringBuilder("(");
		for (int i = 0; i < aliasses.length; i++) {
			if (i > 0) {
				filterQuery.append(" OR ");
			}
			filterQuery.append("(" + fldAlias + ":\"" + aliasses[i] + "\")");
		}
		filterQuery.append(" OR (" + fldParentAliasChain + ":\"" + aliasChain + "\")");
		// The user filter also admits company documents and the root node.
		if (getAuthController() != null && getRootNodeAlias() != null) {
			String usrfilter = buildUserFilter();
			filterQuery.append(") AND (" + usrfilter + " OR " + "alias:" + getRootNodeAlias());
		}
		filterQuery.append(")");
		String[] fqs = null;
		if (multiDocsPerItem) {
			fqs = new String[] { filterQuery.toString(), fldDocCounter + ":0" };
		} else {
			fqs = new String[] { filterQuery.toString() };
		}
		List<ITreeNodeData> treeNodes = solrDocumentsToTreeNodeDatas(
				getQueryResults("*:*", fqs, getDefaultFields(), null, null));
		if (treeNodes == null) {
			return null;
		}
		return treeNodes;
	}

	private String buildUserFilter() {
		// Matches the current user's documents, plus those of the user's company when a company id
		// is among the auth infos; the current user is cast to UserImpl.
		String fq = "user:" + getAuthController().getCurrentUser().getUserId();
		UserImpl user = (UserImpl) getAuthController().getCurrentUser();
		if (user.getAuthInfos().contains(StringAuthInfo.COMPANY_ID)) {
			fq += " OR company:" + user.getAuthInfos().get(StringAuthInfo.COMPANY_ID);
		}
		return fq;
	}

	@Override
	public IAuthController getAuthController() {
		return authController;
	}

	@Override
	public void setAuthController(final IAuthController authController) {
		this.authController = authController;
	}

	@Override
	public void setRootNodeAlias(final String alias) {
		rootNodeAlias = alias;
	}
	
	@Override
	protected String[] getDefaultFields() {
		// Combines the default tree fields with the configured additional fields; falls back to
		// the parent class fields when the combined list is empty.
		List<String> fieldnames = getConfiguration().getListEntry(getPropertyPrefix(), PropertieEntry.TREE_ACCESS_DEFAULT_FIELDS);
		fieldnames.addAll(getConfiguration().getListEntry(getPropertyPrefix(), PropertieEntry.CDP_ADDITIONAL_FIELDS));
		if (fieldnames != null && !fieldnames.isEmpty()) {
			String[] conversionArray = new String[fieldnames.size()];
			return fieldnames.toArray(conversionArray);
		}
		return super.getDefaultFields();
	}

}
