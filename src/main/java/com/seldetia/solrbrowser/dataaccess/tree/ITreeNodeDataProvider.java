package com.seldetia.solrbrowser.dataaccess.tree;

import com.seldetia.solrbrowser.model.tree.ITreeNodeData;

import java.util.List;

/**
 * Interface for an extension which delivers some additional information to the nodes of a tree.
 */
public interface ITreeNodeDataProvider {

    /**
     * Adds data to the nodes passed to the method. The added data depends on the implementation of this interface
     * 
     * @param nodes
     *            the nodes for which data should be added
     * @param level
     *            the level of the tree
     * @param parentAlias
     *            the alias for the parent
     * @param parentDocId
     *            the id of the document representing the parent, may be <code>null</code>
     */
    public void addDataToNodes(List<ITreeNodeData> nodes, int level, String parentAlias, String parentDocId);
}
