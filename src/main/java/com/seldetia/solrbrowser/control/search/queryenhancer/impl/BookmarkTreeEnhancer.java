/*
 * Sets a query's filter queries when one of them marks a bookmark tree. Such a filter has the
 * alias field, or a field starting with "level", and a value containing "l_edit". In that case the
 * enhancer asks the tree controller for the children of the matched alias at the matched level. It
 * sets an OR container with one aliasChainString filter per child. alias and level are instance
 * fields that are reset on each call and written by checkFilterQuery, so calls on one instance
 * must not overlap.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.control.tree.impl.TreeDataController;
import com.seldetia.solrbrowser.model.query.ISHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryType;
import com.seldetia.solrbrowser.model.tree.IStatefulTreeNode;

import java.util.List;

public class BookmarkTreeEnhancer implements ISHIQueryEnhancer {

	private String name = "BookmarkTreeEnhancer";
	private String filterToCheck = "alias";
	private String valueToCheck = "l_edit";
	private String alias = "";
	private int level = 0;
	private TreeDataController treeController;

	@Override
	public void enhance(SHIQuery query) {
		List<SHIFilterQueryContainer> fqs = query.getFq();
		if(fqs == null || fqs.isEmpty()){
			return;
		}
		boolean isBookmarkTree = false;
		alias = "";
		level = 0;
		for (SHIFilterQueryContainer fqc : fqs) {
			for (ISHIFilterQuery fq : fqc.getFilterQueryEntries()) {
				if (checkFilterQuery(fq)) {
					isBookmarkTree = true;
					// The break leaves only the inner loop. The outer loop goes on, so a later
					// "level" match can still overwrite alias and level, and the last such match
					// wins.
					break;
				}
			}
		}
		if (isBookmarkTree) {
			List<IStatefulTreeNode> children = treeController.getChildren(alias, level, false);
			SHIFilterQueryContainer filter = new SHIFilterQueryContainer();
			filter.setOperator(SHIQueryType.QueryOperator.OR);
			for (IStatefulTreeNode child : children) {
				// The leading "*" makes each filter match chains that end with the child's
				// document id.
				filter.addFilterQueryEntry(new SHIFilterQuery("aliasChainString", "*" + child.getData().getDocID()));
			}
			query.setFq(filter);
		}
	}

	private boolean checkFilterQuery(ISHIFilterQuery fq) {
		if (fq instanceof SHIFilterQuery) {
			SHIFilterQuery castedFq = ((SHIFilterQuery) fq);
			String field = castedFq.getFqField();
			String value = castedFq.getFqValue();
			if (field != null) {
				// A match on the alias field leaves alias as "" and level as 0, so children are
				// then fetched for an empty alias at level 0.
				if (field.equals(filterToCheck)) {
					if (value != null && value.contains(valueToCheck)) {
						return true;
					}
				} else if (field.startsWith("level")) {
					if (value.contains(valueToCheck)) {
						// The level is the field name with "level" removed. For example, field
						// "level3" with value "x_l_edit" sets level 3 and alias "x_l_edit". A
						// non-numeric remainder makes parseInt throw NumberFormatException.
						level = Integer.parseInt(field.replace("level", ""));
						alias = value;
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public TreeDataController getTreeController() {
		return treeController;
	}

	public void setTreeController(TreeDataController treeController) {
		this.treeController = treeController;
	}
}
