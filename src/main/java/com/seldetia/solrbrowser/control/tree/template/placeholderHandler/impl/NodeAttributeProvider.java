/*
 * Maps attribute names to string values for a tree node. A name like "level2" picks a segment of
 * the node's slash-separated alias chain. Other names are matched case-insensitively, first
 * against node data and status attributes, then against a non-empty custom field of the node data,
 * and only then against attributes backed by the tree data controller. The controller and template
 * handler are injected through setters; without a controller, most controller-backed attributes
 * yield null.
 */
package com.seldetia.solrbrowser.control.tree.template.placeholderHandler.impl;

import com.seldetia.solrbrowser.control.tree.ITreeDataController;
import com.seldetia.solrbrowser.control.tree.impl.TemplateHandler;
import com.seldetia.solrbrowser.control.tree.template.IAttributeProvider;
import com.seldetia.solrbrowser.model.tree.IStatefulTreeNode;
import com.seldetia.solrbrowser.util.impl.SHICDPUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.List;

import org.apache.commons.lang.NotImplementedException;

public class NodeAttributeProvider implements IAttributeProvider<IStatefulTreeNode> {

    /**
     * Answers current-node, notes, root, child and document-count queries; while null, those
     * attributes resolve to null.
     */
    private ITreeDataController treeController;
    /**
     * Renders each child node for the "children" attribute; while null, that attribute yields the
     * literal "%CHILDREN%".
     */
    private TemplateHandler handler;

    public TemplateHandler getHandler() {
        return handler;
    }

    public void setHandler(TemplateHandler handler) {
        this.handler = handler;
    }

    /**
     * The switch in doTypeHandling uses these exact spellings, while the lookup compares them
     * ignoring case, so "TITLE" also resolves the title.
     */
    private static final String[] types = { "aliasChain", "alias", "title", "docId", "anchor", "hasDocs",
            "isExpanded", "isFirst", "type", "code", "seoUrl", "imgo", "imgc",
            "itemIndex", "level", "hasChildren", "cargo", "tooltip", "hitCount", "isLast",
            "isCurrentLevel", "children", "checkedState", "isDemo", "notEmpty", "branchNotEmpty",
            "parentAliasChain" };

    /**
     * Tried only when the type lookup and the field fallback both give null, so a non-empty node
     * field with one of these names takes precedence.
     */
    private static final String[] treeControllerTypes = { "isCurrentNode", "hasNotes", "treeId", "isRoot", "parentAlias",
            "currentAlias", "isPdf", "docCounter", "isTotalChildCountInExcess" };

    public NodeAttributeProvider() {
    }

    public NodeAttributeProvider(TemplateHandler handler) {
        this();
        this.handler = handler;
    }

    @Override
    public String getAttributeValue(String attribute, IStatefulTreeNode node) {
        String value = null;

        // Level names never reach the type, field or controller lookups, so "level3" always
        // resolves from the alias chain.
        if (shouldDoLevelHandling(attribute)) {
            value = doLevelHandling(attribute, node);
        } else {
            value = doTypeHandling(attribute, node);
            if (value == null) {
                value = doControllerHandling(attribute, node);
            }
        }

        return value;
    }

    private boolean shouldDoLevelHandling(String attribute) {
        // For example, "Level2" lower-cases to "level2", which leaves "2" and counts as a level
        // name; plain "level" is excluded and goes to the type list instead.
        return attribute.toLowerCase().startsWith("level") && !attribute.equalsIgnoreCase("level")
                && StringUtil.isNumber(attribute.toLowerCase().replace("level", ""));
    }

    private String doTypeHandling(String attribute, IStatefulTreeNode node) {
        String value = null;

        for (String type : types) {
            if (type.equalsIgnoreCase(attribute)) {
                switch (type) {
                case "aliasChain":
                    value = node.getData().getAliasChain();
                    break;
                case "alias":
                    value = node.getData().getAlias();
                    break;
                case "title":
                    value = node.getData().getTitle();
                    break;
                case "docId":
                    value = node.getData().getDocID();
                    break;
                case "anchor":
                    value = node.getData().getAnchor();
                    break;
                case "type":
                    value = node.getData().getType();
                    break;
                case "hasDocs":
                    String docId = node.getData().getDocID();
                    value = String.valueOf(!StringUtil.isNullOrEmpty(docId));
                    break;
                case "code":
                    value = node.getData().getCode();
                    break;
                case "seoUrl":
                    value = node.getData().getSeoUrl();
                    break;
                case "imgo":
                    value = node.getData().getImgo();
                    break;
                case "imgc":
                    value = node.getData().getImgc();
                    break;
                case "itemIndex":
                    value = node.getData().getItemCounter();
                    break;
                case "level":
                    value = "" + node.getData().getLevel();
                    break;
                case "hasChildren":
                    value = "" + node.getData().hasChildren();
                    break;
                case "cargo":
                    value = node.getData().getCargo();
                    break;
                case "tooltip":
                    value = node.getData().getTooltip(node.getData().getTitle());
                    break;
                case "hitCount":
                    value = "" + node.getStatus().getSearchHitCount();
                    break;
                case "isExpanded":
                    value = String.valueOf(node.getStatus().isExpanded());
                    break;
                case "isFirst":
                    value = String.valueOf(node.getStatus().getIsFirst());
                    break;
                case "isLast":
                    value = String.valueOf(node.getStatus().getIsLast());
                    break;
                case "isCurrentLevel":
                    // Null without a controller; with one, isCurrentLevel answers only for compact
                    // trees and throws for the others.
                    value = treeController == null ? null : String.valueOf(isCurrentLevel(node));
                    break;
                case "isDemo":
                    value = String.valueOf(node.getData().isDemo());
                    break;
                case "checkedState":
                    value = node.getStatus().getCheckedState().toString();
                    break;
                case "notEmpty":
                    value = String.valueOf(node.getData().hasChildren() || !StringUtil.isNullOrEmpty(node.getData().getDocID()));
                    break;
                case "branchNotEmpty":
                    // Null only when there is no controller and the node has children, since
                    // walking children needs the controller; a leaf is answered from its document
                    // id alone.
                    value = treeController == null && node.getData().hasChildren() ? null : String.valueOf(handleBranchNotEmpty(node));
                    break;
                case "parentAliasChain":
                    value = node.getData().getParentAliasChain();
                    break;
                case "children":
                    if (handler == null) {
                        value = "%CHILDREN%";
                    } else {
                        // Each child is rendered with the handler's entry template and appended in
                        // the order the controller returns them.
                        StringBuffer buffer = new StringBuffer();

                        List<IStatefulTreeNode> children = treeController.getChildren(node.getData().getAlias(), node.getData().getLevel(), true);
                        for (IStatefulTreeNode child : children) {
                            buffer.append(handler.getEntry(child));
                        }

                        value = buffer.toString();
                    }
                    break;
                default:
                    break;
                }
            }
        }

        // An empty field counts as absent, so the value stays null and the controller lookup can
        // still run.
        if (value == null) {
            String fieldValue = node.getData().getField(attribute);
            if (!StringUtil.isNullOrEmpty(fieldValue)) {
                value = fieldValue;
            }
        }
        return value;
    }

    /**
     * Depth-first search that returns true as soon as a leaf below has a document id. A node with
     * children counts only through its descendants, so a parent with its own docId but empty
     * leaves gives false.
     */
    private boolean handleBranchNotEmpty(IStatefulTreeNode node) {
        if (node.getData().hasChildren()) {
            List<IStatefulTreeNode> children = treeController.getChildren(node.getData().getAlias(), node.getData().getLevel() + 1, false);
            for (IStatefulTreeNode child : children) {
                if (handleBranchNotEmpty(child)) {
                    return true;
                }
            }
            return false;
        }

        return !StringUtil.isNullOrEmpty(node.getData().getDocID());
    }

    private String doLevelHandling(String attribute, IStatefulTreeNode node) {
        // The number is used as an index into the split chain: "a/b/c" with "level1" gives "b".
        // Index 0 is never returned, and an index past the end gives "".
        int level = Integer.parseInt(attribute.toLowerCase().replace("level", ""));
        if (level > 0) {
            String[] parts = node.getData().getAliasChain().split("/");
            if (level < parts.length) {
                return parts[level];
            }
        }
        return "";
    }

    private String doControllerHandling(String attribute, IStatefulTreeNode node) {
        String value = null;
        for (String type : treeControllerTypes) {
            if (type.equalsIgnoreCase(attribute)) {
                switch (type) {

                case "isCurrentNode":
                    value = treeController == null ? null : String.valueOf(node.getData().getAlias().equals(StringUtil.getStringInstance(treeController.getCurrentNodeAlias())));
                    break;
                case "hasNotes":
                    // Left null when no tree or notes controller exists, so callers may fall back
                    // to defaults.
                    if (treeController != null && treeController.getNotesController() != null) {
                        // Left null when there is no tree or notes controller, so callers may fall
                        // back to defaults.
                        value = String.valueOf(treeController.getNotesWithAlias().contains(node.getData().getAlias()));
                    }
                    break;
                case "treeId":
                    value = treeController == null ? null : treeController.getTreeID();
                    break;
                case "isRoot":
                    value = treeController == null ? null : String.valueOf(treeController.getIsRoot(node));
                    break;
                case "parentAlias":
                    value = getParentAlias(node);
                    break;
                case "currentAlias":
                    value = treeController == null ? null : treeController.getCurrentNodeAlias();
                    break;
                case "isPdf":
                    String docId = node.getData().getDocID();
                    // Needs no controller: an empty docId gives "false", otherwise the suffix
                    // check ignores case, e.g. "Doc.PDF" gives "true".
                    value = StringUtil.isNullOrEmpty(docId) ? "false" : String.valueOf(docId.toLowerCase().endsWith(".pdf"));
                    break;
                case "docCounter":
                    value = treeController == null ? null : String.valueOf(treeController.getAllSubDocuments(node.getData().getAlias()).size());
                    break;
                case "isTotalChildCountInExcess":
                    value = treeController == null ? null : String.valueOf(treeController.isTotalChildCountInExcess(node));
                    break;
                default:
                    break;
                }

            }
        }
        return value;
    }

    /**
     * Null when the node has no data or its parent alias chain is null or empty; otherwise the
     * alias is taken from that chain.
     */
    private String getParentAlias(IStatefulTreeNode node) {
        if (node.getData() != null) {
            String parentAliasChain = node.getData().getParentAliasChain();
            if (!StringUtil.isNullOrEmpty(parentAliasChain)) {
                return SHICDPUtil.getAliasFromAliasChain(parentAliasChain);
            }
        }

        return null;
    }

    /**
     * In a compact tree, a node is on the current level when it is a leaf or collapsed; an
     * expanded node with children is not.
     */
    private boolean isCurrentLevel(IStatefulTreeNode node) {
        if (treeController.isCompactTree()) {
            // either we have no children or we are collapsed
            if (node.getData().hasChildren() && node.getStatus().isExpanded()) {
                return false;
            } else {
                return true;
            }
        } else {
            throw new NotImplementedException();
        }
    }

    public ITreeDataController getTreeController() {
        return treeController;
    }

    public void setTreeController(ITreeDataController treeController) {
        this.treeController = treeController;
    }

}
