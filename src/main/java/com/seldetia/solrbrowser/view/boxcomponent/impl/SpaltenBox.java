/*
 * Renders a tree through the inherited TreeBB code and reports the title of the tree's root node
 * as the box title. getRoot re-initializes the TreeDataController while keeping its root alias,
 * and getTitle looks that node up and, when its title is "no data found", returns a German
 * not-found message instead. handleBoxProperties wires in the configuration, property prefix, tree
 * controller and template handler. The tree controller must be a TreeDataController, because
 * getRoot and getContent(String, String) cast it. replaceEntryType fills %ENTRYTYPE% from the
 * node's cargo or, failing that, its type.
 */
package com.seldetia.solrbrowser.view.boxcomponent.impl;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.impl.BoxProperties;
import com.seldetia.solrbrowser.control.tree.ITreeDataController;
import com.seldetia.solrbrowser.control.tree.impl.TemplateHandler;
import com.seldetia.solrbrowser.control.tree.impl.TreeDataController;
import com.seldetia.solrbrowser.model.tree.IStatefulTreeNode;
import com.seldetia.solrbrowser.view.boxcomponent.IBoxComponent;
import com.seldetia.solrbrowser.view.tree.TreeBB;

import java.util.HashMap;

public class SpaltenBox extends TreeBB implements IBoxComponent {

	private String title;
	private String src;

	@Override
	public String getContent() {
		return getTree();
	}

	/**
	 * Sets the root alias on the shared controller before rendering, so later calls on this box
	 * also see the new root.
	 */
	public String getContent(String root, String treeId) {
		((TreeDataController) getTreeController()).setRootNodeAlias(root);
		return getTree(treeId);
	}

	@Override
	public String getTitle() {
		IStatefulTreeNode rootnode = getTreeController().getNode(getRoot(), true);
		// With the literal on the left, a null title does not throw; it falls through and null is
		// returned.
		if ("no data found".equals(rootnode.getData().getTitle())) {
			return "Eintrag mit alias=" + getRoot() + " konnte nicht in der CDP gefunden werden.";
		}
		return rootnode.getData().getTitle();
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	public void setSrc(String src) {
	}

	/**
	 * The root is read before initController and set again after it, so the same alias survives
	 * the re-initialization.
	 */
	public String getRoot() {
		TreeDataController tdc = (TreeDataController) getTreeController();
		String originalRootNode = tdc.getRootNode();
		tdc.initController();
		tdc.setRootNodeAlias(originalRootNode);
		return tdc.getRootNode();
	}

	@Override
	public void handleBoxProperties(BoxProperties prop, Object ctrl) {
		switch (prop) {
		case CONFIGURATION:
			this.setConfiguration((IConfigurationServiceProvider) ctrl);
			break;
		case PROPERTYPREFIX:
			this.setPropertyPrefix((String) ctrl);
			break;
		case TREECONTROLLER:
			this.setTreeController((ITreeDataController) ctrl);
			break;
		case TEMPLATEHANDLER:
			this.setTemplateHandler((TemplateHandler) ctrl);
			break;
		default:
			break;
		}
	}

	// cargo is split at "|" into "key:value" pairs; a part without ":" is the gattung
	@Override
	public String replaceEntryType(String tmpl, IStatefulTreeNode node) {
		// Cargo takes precedence: when cargo is present the type is never used, e.g. cargo
		// "a:1|Gesetz" gives "Gesetz", while cargo "a:1" gives an empty string.
		if (node.getData().getCargo() != null) {
			HashMap<String, String> cargoPairs = new HashMap<String, String>();
			for (String part : node.getData().getCargo().split("\\|")) {
				if (part.contains(":")) {
					// A pair with more than one ":" keeps only the text between the first two. A
					// pair with nothing before or after the ":" keeps an empty key or value.
					String[] keyValuePair = part.split(":", -1);
					// A later pair with the same key overwrites an earlier one.
					cargoPairs.put(keyValuePair[0], keyValuePair[1]);
				} else {
					// When several parts lack ":", the last one wins.
					cargoPairs.put("gattung", part);
				}
			}
			logger.info(this.getClass() + "cargoPairs = " + cargoPairs + " and were found by splitting "
					+ node.getData().getCargo());
			String gattung = cargoPairs.get("gattung");
			if (gattung == null) {
				gattung = "";
			}
			return tmpl.replace("%ENTRYTYPE%", gattung);
		}
		if (node.getData().getType() != null) {
			return tmpl.replace("%ENTRYTYPE%", node.getData().getType());
		}
		// With neither cargo nor type, the placeholder stays in the template unchanged.
		return tmpl;
	}

}
