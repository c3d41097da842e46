/*
 * Resolves template placeholders for print output. handlePlaceholder maps a placeholder name to
 * replacement text: a fixed literal for PERCENT and COPY, a breadcrumb for BREADCRUMB, and null
 * for AUTHORS or any other name. The breadcrumb is read from the tree controller, which must be
 * set through its setter before a BREADCRUMB placeholder is handled.
 */
package com.torsanex.solrbrowser.control.print.template.placeholder;

import com.seldetia.solrbrowser.control.meta.IMetaController;
import com.seldetia.solrbrowser.control.tree.impl.TreeDataController;
import com.seldetia.solrbrowser.control.tree.template.IAttributeProvider;
import com.seldetia.solrbrowser.control.tree.template.IPlaceholderHandler;
import com.seldetia.solrbrowser.model.collection.SHIListItem;
import com.seldetia.solrbrowser.model.tree.ITreeNodeData;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringEscapeUtils;

public class TorsanexPrintPlaceholderHandler implements IPlaceholderHandler<SHIListItem> {
	
	private TreeDataController treeController;
	
	private IMetaController metaController;

	@Override
	public String handlePlaceholder(String placeholder, SHIListItem node) {
		// Stays null for AUTHORS and for any unknown name, so callers get null rather than an
		// empty string for those.
		String replacement = null;
		switch (placeholder) {
		case "PERCENT" :
			replacement = "%";
			break;
		case "COPY" :
			// Returns the HTML entity, not the character, so this replacement only renders
			// correctly in HTML output.
			replacement = "&copy;";
			break;
		case "BREADCRUMB" :
			replacement = getCurrentBreadcrumb();
			break;
		case "AUTHORS" :
			break;
		default : 
			break;
			
		}
		return replacement;
	}
	
	/**
	 * Picks the starting point in order: the tree controller's current node alias, then the alias
	 * request parameter, then the docId parameter. For example, with no current alias, an empty
	 * alias parameter and a docId set, the parents of that document are used. If none of the three
	 * is set, the list stays empty and the result is an empty string.
	 */
	public String getCurrentBreadcrumb() {
		String docId = treeController.getParam("docId");
		List<ITreeNodeData> breadcrumbNodes = new ArrayList<ITreeNodeData>();
		String currentAlias = treeController.getCurrentNodeAlias();
		if (!StringUtil.isNullOrEmpty(currentAlias)) {
			breadcrumbNodes = treeController.getParents(currentAlias);
		} else {
			currentAlias = treeController.getParam("alias");
			if (!StringUtil.isNullOrEmpty(currentAlias)) {
				breadcrumbNodes = treeController.getParents(currentAlias);
			} else if(!StringUtil.isNullOrEmpty(docId)) {
				breadcrumbNodes = treeController.getParentsOfDocId(docId);
			} 
		}
		// Titles are unescaped and then escaped again so titles that already hold HTML entities
		// are not escaped twice, e.g. "A &amp; B" stays "A &amp; B"; parts are joined as "A > B >
		// C".
		String breadcrumb = breadcrumbNodes.stream()
				.map(ITreeNodeData::getTitle)
				.map(StringEscapeUtils::unescapeHtml)
				.map(StringEscapeUtils::escapeHtml)
				.collect(Collectors.joining(" > "));
		
		return breadcrumb;
	}

	public void setAttributeProvider(IAttributeProvider<SHIListItem> attributeProvider) {}
	
	public TreeDataController getTreeController() {
		return treeController;
	}

	public void setTreeController(TreeDataController treeController) {
		this.treeController = treeController;
	}

	public IMetaController getMetaController() {
		return metaController;
	}

	public void setMetaController(IMetaController metaController) {
		this.metaController = metaController;
	}
	
}
