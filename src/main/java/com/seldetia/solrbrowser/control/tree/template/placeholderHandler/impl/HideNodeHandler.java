/*
 * Turns hide-related placeholders into text for a tree node: a CSS rule that hides the node, the
 * node's hide level, the configured hide counts for the root and current levels, or a placeholder
 * node's document index. Each branch checks the placeholder name, and some also check a node
 * condition; hide level -1 marks the node as hidden.
 */
package com.seldetia.solrbrowser.control.tree.template.placeholderHandler.impl;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.tree.template.ATreePlaceholderHandler;
import com.seldetia.solrbrowser.model.tree.IStatefulTreeNode;

public class HideNodeHandler extends ATreePlaceholderHandler {

    @Override
    public String handlePlaceholder(String placeholder, IStatefulTreeNode node) {
        if (placeholder.contentEquals("HIDDEN_NODE") && node.getData().getHideLevel() == -1) {
            return "display:none;";
        } else if (placeholder.contentEquals("HIDDEN_NODE_LEVEL") && node.getData().getHideLevel() != -1) {
            return String.valueOf(node.getData().getHideLevel());
        } else if (placeholder.contentEquals("HIDDEN_ROOTLEVEL")) {
            return Integer.toString(getModelFacade().getConfiguration().getIntEntry(this.getPropertyPrefix(), PropertieEntry.TREE_HIDE_NODES_COUNT_ROOT));
        } else if (placeholder.contentEquals("HIDDEN_PARENTLEVEL")) {
            return Integer.toString(getModelFacade().getConfiguration().getIntEntry(this.getPropertyPrefix(), PropertieEntry.TREE_HIDE_NODES_COUNT_CURRENT));
        } else if (placeholder.contentEquals("HIDDEN_MAXLEVEL") && node.getData().getType().equals("placeholder")) {
            return Integer.toString(node.getData().getDocIndex());
        }

        // Returns an empty string, never null, for unknown names and for known names whose node
        // condition fails; for example, HIDDEN_NODE_LEVEL on a node whose hide level is -1 gives
        // "".
        return "";
    }


}
