package com.seldetia.solrbrowser.control.tree;

import com.seldetia.solrbrowser.model.tree.IStatefulTreeNode;
import com.seldetia.solrbrowser.model.tree.ITreeNodeStatus.CheckedState;

import java.util.Collection;

/**
 * The Interface for components which may be notified when a check box is toggled in a checkable Tree.
 */
public interface ICheckboxTreeListener {

    /**
     * Called when the user toggles some tree node.
     *
     * @param treeID
     *            the tree ID
     * @param node
     *            the node
     * @param checkedState
     *            the checked state
     */
    void onNodeCheckedToggle(String treeID, Collection<IStatefulTreeNode> node, CheckedState checkedState);
}
