/*
 * Builds the tab entries for documents related to the current alias. getItems first resolves the
 * model facade and the tree through the supplied object factory, then asks the tree for all
 * documents of the alias held in the model's "alias" parameter. Each document other than the
 * current one becomes a DocTabItem with its title and an icon path chosen from its type. Once
 * resolved, the facade and tree stay in fields and are reused on later calls unless replaced
 * through the setters.
 */
package com.seldetia.solrbrowser.control.docTab.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.docTab.IDocTabController;
import com.seldetia.solrbrowser.control.docTab.IDocTabItem;
import com.seldetia.solrbrowser.dataaccess.ITree;
import com.seldetia.solrbrowser.model.IModelFacadeWrite;
import com.seldetia.solrbrowser.model.tree.ITreeNodeData;
import com.seldetia.solrbrowser.view.docTab.IObjectFactory;

import java.util.ArrayList;
import java.util.List;

public class DocTabController extends Controller implements IDocTabController {
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(DocTabController.class);
	/**
	 * Filled lazily in init while still null; if no factory lookup yields a tree it stays null and
	 * getItems returns null.
	 */
	private ITree tree = null;

	@Override
	public List<IDocTabItem> getItems(IObjectFactory objectFactory) {
		// init runs on every call but only fills fields that are still null, so objects set
		// through the setters take precedence over factory lookups.
		this.init(objectFactory);
		// A null result, not an empty list, means the controller could not be wired, so callers
		// must handle both.
		if (this.modelFacade == null || tree == null) {
			LOGGER.error("ModelFacade: " + this.modelFacade + "Tree: " + this.tree);
			return null;
		}
		String alias = this.modelFacade.getParam("alias");
		List<ITreeNodeData> allDocs = this.tree.getAllDocsForAlias(alias);
		List<IDocTabItem> items = new ArrayList<>();
		for (ITreeNodeData doc : allDocs) {
			// The document whose alias is the current one is left out, so only the other documents
			// returned for that alias get a tab.
			if (doc.getAlias().equals(alias)) {
				continue;
			}
			items.add(new DocTabItem(doc.getTitle(), getIcon(doc.getType())));
		}
		return items;
	}

	/**
	 * Maps a document type to a relative icon path, e.g. "pdf" gives "../images/icons/pdf.png";
	 * any other type is logged and yields null, so the item is created without an icon.
	 */
	private String getIcon(String icon) {
		String path = "../images/icons/";
		switch (icon) {
			case "text":
				return path + "txt.png";
			case "pdf":
				return path + "pdf.png";
			case "word":
				return path + "word.png";
			default:
				LOGGER.error("Icon not found");
				return null;
		}
	}

	private void init(IObjectFactory objectFactory) {
		if (this.modelFacade == null) {
			this.modelFacade = (IModelFacadeWrite) objectFactory.getObject("modelFacade");
		}
		if (this.tree == null) {
			if (this.modelFacade != null && this.modelFacade.getConfiguration() != null) {
				// First choice is the tree bean whose name the configuration gives under the
				// doc-tab entry, read with a null property prefix.
				this.tree = (ITree) objectFactory.getObject(this.modelFacade.getConfiguration().getStringEntry(null, PropertieEntry.DOCTABCONTROLLER_TREEBACKINGBEANNAME));
			}
			// Falls back to the fixed bean name when there is no facade or configuration, or when
			// the configured name resolved to nothing.
			if (this.tree == null) {
				this.tree = (ITree) objectFactory.getObject("multiSrcTree");
			}
			if (this.tree == null) {
				LOGGER.error("Failed to initialize Tree");
			}
		}
	}

	public ITree getTree() {
		return tree;
	}

	public void setTree(ITree tree) {
		this.tree = tree;
	}

	@Override
	public void setModelFacade(IModelFacadeWrite modelFacade) {
		this.modelFacade = modelFacade;
	}

	public IModelFacadeWrite getModelFace() {
		return this.modelFacade;
	}

	@Override
	public void loadItems(String docID) {
	}
}
