package com.seldetia.solrbrowser.model.tree.impl;

import com.seldetia.solrbrowser.model.tree.IStatefulTreeNode;
import com.seldetia.solrbrowser.model.tree.ITreeNodeData;
import com.seldetia.solrbrowser.model.tree.ITreeNodeStatus;

/**
 * The serialVersionUID is unused because IStatefulTreeNode does not extend Serializable.
 */
public class StatefulTreeNode implements IStatefulTreeNode {
	private static final long serialVersionUID = -635318722101088316L;

	private ITreeNodeData data;
	private ITreeNodeStatus status;

	public StatefulTreeNode(ITreeNodeData data) {
		this.data = data;
	}

	/** @return the data */
	public ITreeNodeData getData() {
		return data;
	}

	/** @param data
	 *            the data to set */
	public void setData(ITreeNodeData data) {
		this.data = data;
	}

	/** @return the status */
	public ITreeNodeStatus getStatus() {
		// Status is created lazily, so getStatus() never returns null and a fresh node starts
		// collapsed and UNCHECKED.
		if (status == null) {
			status = new TreeNodeStatus();
		}
		return status;
	}

	/** @param status
	 *            the status to set */
	public void setStatus(ITreeNodeStatus status) {
		// Passing null here is allowed; the next getStatus() call then replaces it with a new
		// default status.
		this.status = status;
	}

}
