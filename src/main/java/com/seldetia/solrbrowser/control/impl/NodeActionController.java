package com.seldetia.solrbrowser.control.impl;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.model.impl.NodeAction;
import com.seldetia.solrbrowser.model.tree.ITreeNodeData;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 
 * The purpose of this controller is to find out which actions are allowed on tree nodes of the configured types
 * 
 */
public class NodeActionController extends Controller {

    private String propertiePrefix = "";

    private List<String> configuredTypes;

    private Map<String, List<NodeAction>> configuredAuthorizations;

    public void init() {

        configuredTypes = getConfiguration().getListEntry(propertiePrefix, PropertieEntry.NODEACTIONCONTROLLER_TYPES_TO_HANDLE);

        configuredAuthorizations = new HashMap<String, List<NodeAction>>();
        // Every configured type gets an entry, possibly an empty list, so unknown action names
        // only narrow what is allowed.
        for (String type : configuredTypes) {
            List<String> authInfo = getConfiguration().getListEntry(propertiePrefix + type + ".",
                    PropertieEntry.NODEACTIONCONTROLLER_TYPE_ACTIONS);
            List<NodeAction> actions = new LinkedList<NodeAction>();
            for (String auth : authInfo) {
                try {
                    // valueOf throws for unknown names and never returns null; such entries are
                    // ignored.
                    NodeAction toAdd = NodeAction.valueOf(auth);
                    if (toAdd != null) {
                        actions.add(toAdd);
                    }
                } catch (IllegalArgumentException e) {
                    // no valid nodeaction
                }
            }
            configuredAuthorizations.put(type, actions);
        }
    }

    /**
     * Checks if a specific action on a node is authorized. If a maximum level is configured for the action, the node's level
     * must be below it. All rights that are not explicitly configured, will be denied
     * 
     * @param node
     *            TreeNode
     * @param action
     *            NodeAction Specifies what kind of Action should be performed
     * 
     * @return boolean representing if authorization has been successful
     * 
     */
    public boolean authorizeNode(ITreeNodeData node, NodeAction action) {

        String type = node.getType();

        // The key is built from the action name alone, so the level limit applies to all node
        // types alike.
        int maxLevel = getConfiguration().getIntEntry(action.toString() + ".", PropertieEntry.NODEACTIONCONTROLLER_MAX_LEVEL);

        // A maxLevel equal to the default counts as unlimited; otherwise the node level must be
        // strictly below it, so max 3 allows levels 0 to 2.
        if (maxLevel == PropertieEntry.NODEACTIONCONTROLLER_MAX_LEVEL.getDefaultValue()) {
            return authorizeNode(type, action);
        } else {
            if (maxLevel > node.getLevel()) {
                return authorizeNode(type, action);
            } else {
                return false;
            }
        }
    }

    /**
     * Checks if a specific action on a node type is authorized. All rights that are not explicitly configured, will be denied. In
     * contrast to {@link #authorizeNode(ITreeNodeData, NodeAction)}, this method evaluates exclusively the given type.
     * 
     * @param type
     *            type of the tree node
     * @param action
     *            NodeAction Specifies what kind of Action should be performed
     * 
     * 
     * @return boolean representing if authorization has been successful
     * 
     */
    public boolean authorizeNode(String type, NodeAction action) {

        // Anything not explicitly configured is denied, including a null type.
        if (configuredTypes.contains(type) && configuredAuthorizations.containsKey(type)
                && configuredAuthorizations.get(type).contains(action)) {
            return true;
        } else {
            return false;
        }
    }
}
