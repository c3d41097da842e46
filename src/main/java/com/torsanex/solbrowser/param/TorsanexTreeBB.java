/*
 * Gets breadcrumb nodes for the tree view from the tree controller, preferring the alias-based
 * parent chain over a lookup by document ID.
 */
package com.torsanex.solbrowser.param;

import com.seldetia.solrbrowser.model.tree.ITreeNodeData;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.view.tree.TreeBB;

import java.util.List;

public class TorsanexTreeBB extends TreeBB {
	
	public List<ITreeNodeData> getBreadCrumbs(String docId, String currentAlias) {
		return getBreadCrumbsForDocId(docId, currentAlias);
	}
	
	public List<ITreeNodeData> getBreadCrumbsForDocId(String docId, String currentAlias) {
		// A non-empty alias always wins; docId is used only when the alias is null or empty, and
		// null is returned when both are.
		if (!StringUtil.isNullOrEmpty(currentAlias)) {
			return this.getTreeController().getParents(currentAlias);
		}
		if (!StringUtil.isNullOrEmpty(currentAlias)) {
			return this.getTreeController().getParents(currentAlias);
		} else if (!StringUtil.isNullOrEmpty(docId)) {
			return this.getTreeController().getParentsOfDocId(docId);
		} else {
			return null;
		}
	}

}
