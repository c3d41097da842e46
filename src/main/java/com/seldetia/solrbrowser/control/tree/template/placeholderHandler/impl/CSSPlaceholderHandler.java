/*
 * Turns CSS_ placeholders of a tree template into CSS class names for one node. Class names come
 * from configuration under the handler's prefix, and node state comes from the tree controller
 * reached through the attribute provider. Placeholders without the prefix yield null. CSS_
 * placeholders that produce nothing, unknown ones included, yield an empty string.
 */
package com.seldetia.solrbrowser.control.tree.template.placeholderHandler.impl;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.util.entry.StringConfigEntry;
import com.seldetia.solrbrowser.control.tree.ITreeDataController;
import com.seldetia.solrbrowser.control.tree.template.ATreePlaceholderHandler;
import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.model.tree.IStatefulTreeNode;
import com.seldetia.solrbrowser.util.impl.SHICDPUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.List;

/**
 * CSS Placeholder Handler
 */
public class CSSPlaceholderHandler extends ATreePlaceholderHandler {

	/**
	 * These shadow the base class fields; the overridden accessors below read and write these
	 * copies, and the handler methods use them.
	 */
	private String propertyPrefix;
	private static final String placeholderPrefix = "CSS_";
	private ModelFacade modelFacade;

	/**
	 * Checks whether the passed placeholder matches a class and returns it.
	 */
	@Override
	public String handlePlaceholder(final String placeholder, final IStatefulTreeNode node) {

		String replacement = null;
		// Read before the prefix check, so the model facade must be set even for placeholders that
		// are not CSS ones.
		final String workingAlias = modelFacade.getParam("workingAlias");

		if (placeholder.startsWith(placeholderPrefix)) {
			switch (placeholder) {
				case "CSS_INACTIVE_NODE":
					// A node with no search hits gets "restricted_node"; any hit count above zero
					// gives an empty class.
					replacement = (node.getStatus().getSearchHitCount() > 0 ? "" : "restricted_node");
					break;
				case "CSS_EXPANDED_CLASS":
					// Without a working alias the class follows the node's expanded state; with
					// one, only the node whose alias equals it gets the class, expanded or not.
					if (StringUtil.isNullOrEmpty(workingAlias)) {
						if (node.getStatus().isExpanded()) {
							replacement = getStringProperty(PropertieEntry.TEMPLATE_HANDLER_EXPANDED_CLASS);
						}
					} else {
						if (node.getData().getAlias().contentEquals(workingAlias)) {
							replacement = getStringProperty(PropertieEntry.TEMPLATE_HANDLER_EXPANDED_CLASS);
						}
					}
					break;
				case "CSS_CN_CLASS":
					// This case and the later controller-based ones need the attribute provider to
					// be a NodeAttributeProvider, since getTreeController returns null otherwise.
					if (node.getData().getAlias().equals(getTreeController().getCurrentNodeAlias())) {
						replacement = getStringProperty(PropertieEntry.TEMPLATE_HANDLER_CURRENTNODE_CLASS);
					}
					break;
				case "CSS_CN_SYNC_PARENT_CLASS":
					final List<String> syncToParentPath = modelFacade.getConfiguration().getListEntry(propertyPrefix,
						PropertieEntry.TREE_SYNC_TO_PARENT_PATHS);
					// The current node is fetched with the flag true, and its alias chain is
					// matched against the configured sync paths.
					final String aliasChain = getTreeController().getCurrentNode(true).getData().getAliasChain();

					if (syncToParentPath != null && !syncToParentPath.isEmpty() && getParentSyncAlias(aliasChain, syncToParentPath) != null) {
						// Gives the parent of the current node the current-node class when the
						// current node lies below one of the sync paths.
						if (node.getData().getAlias().equals(getParentSyncAlias(aliasChain, syncToParentPath))) {
							replacement = getStringProperty(PropertieEntry.TEMPLATE_HANDLER_CURRENTNODE_CLASS);
						}

					}
					break;
				case "CSS_LEVEL_CLASS":
					replacement = handleLevelClass(node.getData().getLevel());
					break;
				case "CSS_RELATIVE_LEVEL_CLASS":
					// Example: a root at level 0 that is hidden gives a base of 1, so a node at
					// level 3 gets the suffix 2.
					int rootLevel = getTreeController().getNode(null, true).getData().getLevel();
					if (getTreeController().isHideRootNode()) {
						rootLevel++; // if root hidden don't include that level in relative class
					}
					replacement = handleLevelClass(node.getData().getLevel() - rootLevel);
					break;
				case "CSS_DOC_CLASS":
					replacement = handleDocClass(node);
					break;
			}

			if (replacement == null) {
				replacement = "";
			}
		}
		return replacement;
	}

	private String handleDocClass(final IStatefulTreeNode node) {
		String docClass = "doc";

		// Adds " withNote" only when the provider reports hasNotes as exactly "true"; without a
		// provider the class is just "doc".
		if (attributeProvider != null && "true".equals(attributeProvider.getAttributeValue("hasNotes", node))) {
			docClass += " withNote";
		}

		return docClass;
	}

	private String handleLevelClass(final int level) {
		// The configured prefix is joined directly to the number, e.g. prefix "lvl" and level 2
		// give "lvl2"; a negative relative level keeps its minus sign.
		return getStringProperty(PropertieEntry.TEMPLATE_HANDLER_LEVEL_CLASS_PREFIX) + level;
	}

	/**
	 * short class-local {@link IConfigurationServiceProvider} read to allow unified property handling
	 * @param property
	 */
	private String getStringProperty(final StringConfigEntry property) {
		return modelFacade.getConfiguration().getStringEntry(propertyPrefix, property);
	}

	private ITreeDataController getTreeController() {
		// Only a NodeAttributeProvider exposes the tree controller.
		if (attributeProvider instanceof NodeAttributeProvider) {
			return ((NodeAttributeProvider) attributeProvider).getTreeController();
		}
		return null;
	}

	@Override
	public ModelFacade getModelFacade() {
		return modelFacade;
	}

	@Override
	public void setModelFacade(final ModelFacade modelFacade) {
		this.modelFacade = modelFacade;
	}

	@Override
	public String getPropertyPrefix() {
		return propertyPrefix;
	}

	@Override
	public void setPropertyPrefix(final String propertyPrefix) {
		this.propertyPrefix = propertyPrefix;
	}

	/**
	 * Returns the alias of the current node's parent if the alias chain starts with one of the sync paths.
	 */
	private String getParentSyncAlias(final String aliasChain, final List<String> syncToParentPath) {

		String result = null;

		// The parent alias depends only on the current node, not on which path matched; an empty
		// parent chain lets the loop try later paths and then end with null.
		for (String parentSyncPath : syncToParentPath) {
			if (aliasChain.startsWith(parentSyncPath)) {

				final String parentAliasChain = getTreeController().getCurrentNode(true).getData().getParentAliasChain();
				if (!StringUtil.isNullOrEmpty(parentAliasChain)) {
					return SHICDPUtil.getAliasFromAliasChain(parentAliasChain);
				}
			}
		}

		return result;
	}

}
