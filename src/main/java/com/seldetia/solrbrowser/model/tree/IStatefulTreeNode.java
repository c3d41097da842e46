/*
 * Pairs a tree node's data with its separately settable status.
 */
package com.seldetia.solrbrowser.model.tree;

public interface IStatefulTreeNode {
	public ITreeNodeData getData();

	public void setData(ITreeNodeData data);

	public ITreeNodeStatus getStatus();

	public void setStatus(ITreeNodeStatus status);
}
