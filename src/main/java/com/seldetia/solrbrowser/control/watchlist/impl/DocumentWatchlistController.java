package com.seldetia.solrbrowser.control.watchlist.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.watchlist.IDocumentWatchlistController;
import com.seldetia.solrbrowser.dataaccess.ITree;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;
import com.seldetia.solrbrowser.model.link.ILinkItem;
import com.seldetia.solrbrowser.model.link.ILinkItemFactory;
import com.seldetia.solrbrowser.model.link.impl.WatchlistLoader;
import com.seldetia.solrbrowser.model.tree.ITreeNodeData;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the watchlist in the order the documents were added, with at most maxEntries items and no
 * item twice. Unless saveAsFile is switched off, the list is read from and written to the text file
 * LIST_TEXTFILE_PATH, one item per line as title@@@docId@@@alias@@@anchor@@@alternateText (the
 * format the {@link WatchlistLoader} reads).
 */
public class DocumentWatchlistController extends Controller implements IDocumentWatchlistController {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(DocumentWatchlistController.class);

	private static final int DEFAULT_MAX_ENTRIES = 10;

	private static final int DEFAULT_MAX_DISPLAYED_ENTRIES = 5;

	private static final String DELIMITER = "@@@";

	/**
	 * Read from the ".maxEntries" property on first use while it is zero or less.
	 */
	protected int maxEntries;

	/**
	 * Read from the ".maxDisplayedEntries" property on first use while it is zero or less.
	 */
	protected int maxDisplayedEntries;

	private boolean saveAsFile = true;

	private ILinkItemFactory linkFactory;

	private ITree tree;

	/**
	 * Loaded on first use.
	 */
	private List<ILinkItem> links;

	@Override
	public List<ILinkItem> getLinks() {
		// The file is read only once, on the first call. The size limit is checked only when
		// adding, so a file with more lines than maxEntries is loaded in full.
		if (links == null) {
			links = new ArrayList<>();
			if (saveAsFile) {
				links.addAll(new WatchlistLoader().createItemsFrom(getFilePath()));
			}
		}
		return links;
	}

	/**
	 * Builds the item from the tree node of the alias, or of the docId if no alias is given. Nothing
	 * is added if there is no such node.
	 */
	@Override
	public void addLink(String alias, String docId, String anchor, String alternateTextField) {
		ITreeNodeData node = getNode(alias, docId);
		if (node != null) {
			addLink(linkFactory.createItemFrom(alias, docId, node.getTitle(), anchor, ""));
		}
	}

	/**
	 * Adds the item at the end of the list. Null, an item already in the list and any item beyond
	 * getMaxEntries are not added.
	 */
	@Override
	public void addLink(ILinkItem item) {
		// Duplicates are detected with the items' equals.
		if (item == null || getLinks().contains(item)) {
			return;
		}
		// Once the list is full, new items are dropped and the existing ones stay.
		if (getLinks().size() >= getMaxEntries()) {
			LOGGER.info("watchlist is full, not adding " + item.getDocId());
			return;
		}
		getLinks().add(item);
		// Every change rewrites the whole file.
		save();
	}

	@Override
	public void removeLink(ILinkItem item) {
		// Writes the file only when an item was actually removed.
		if (getLinks().remove(item)) {
			save();
		}
	}

	@Override
	public ILinkItem getLink(String title) {
		for (ILinkItem item : getLinks()) {
			// A null title never matches.
			if (title != null && title.equals(item.getTitle())) {
				return item;
			}
		}
		return null;
	}

	@Override
	public void checkItemToAdd() {
		String alias = getParam("alias");
		String docId = getParam("docId");
		// Either parameter is enough. getNode prefers the alias when both are given.
		if (StringUtil.isNullOrEmpty(alias) && StringUtil.isNullOrEmpty(docId)) {
			return;
		}
		addLink(alias, docId, StringUtil.getStringInstance(getParam("anchor")), "");
	}

	@Override
	public int getMaxEntries() {
		// A value of zero or less, including one passed to the setter, is replaced on the next
		// read. For example, after setMaxEntries(0) this returns the configured value, or 10 if
		// none is set.
		if (maxEntries <= 0) {
			maxEntries = getConfiguration().getInt(getPropertyPrefix() + ".maxEntries", DEFAULT_MAX_ENTRIES);
		}
		return maxEntries;
	}

	public void setMaxEntries(int maxEntries) {
		this.maxEntries = maxEntries;
	}

	@Override
	public int getMaxDisplayedEntries() {
		if (maxDisplayedEntries <= 0) {
			maxDisplayedEntries = getConfiguration().getInt(getPropertyPrefix() + ".maxDisplayedEntries",
					DEFAULT_MAX_DISPLAYED_ENTRIES);
		}
		return maxDisplayedEntries;
	}

	public void setMaxDisplayedEntries(int maxDisplayedEntries) {
		this.maxDisplayedEntries = maxDisplayedEntries;
	}

	public boolean isSaveAsFile() {
		return saveAsFile;
	}

	public void setSaveAsFile(boolean saveAsFile) {
		this.saveAsFile = saveAsFile;
	}

	public ILinkItemFactory getLinkFactory() {
		return linkFactory;
	}

	public void setLinkFactory(ILinkItemFactory linkFactory) {
		this.linkFactory = linkFactory;
	}

	public ITree getTree() {
		return tree;
	}

	public void setTree(ITree tree) {
		this.tree = tree;
	}

	private String getFilePath() {
		return getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.LIST_TEXTFILE_PATH);
	}

	/**
	 * Writes the list to the file, if saveAsFile is set. The file is read with the platform
	 * encoding, so it is written with it.
	 */
	private void save() {
		if (!saveAsFile) {
			return;
		}
		StringBuilder content = new StringBuilder();
		for (ILinkItem item : getLinks()) {
			content.append(nullToEmpty(item.getTitle())).append(DELIMITER)
					.append(nullToEmpty(item.getDocId())).append(DELIMITER)
					.append(nullToEmpty(item.getAlias())).append(DELIMITER)
					.append(nullToEmpty(item.getAnchor())).append(DELIMITER)
					.append(nullToEmpty(item.getAlternateText())).append(System.lineSeparator());
		}
		String filePath = getFilePath();
		String folder = FileUtil.getFilePath(filePath);
		// Creates the folder first, so writing to a new path does not fail because the directory
		// is missing.
		if (!StringUtil.isNullOrEmpty(folder)) {
			FileUtil.createFullPath(folder);
		}
		// A failed write is only logged. The list in memory keeps the change.
		if (!FileUtil.writeInFile(content.toString(), filePath, Charset.defaultCharset().name())) {
			LOGGER.error("couldn't save the watchlist to " + filePath);
		}
	}

	/**
	 * The loader reads the token "null" as empty, so empty values are written that way; otherwise
	 * an empty alias would end the line and the line would be dropped when it is read.
	 */
	private static String nullToEmpty(String value) {
		return StringUtil.isNullOrEmpty(value) ? "null" : value;
	}

	private ITreeNodeData getNode(String alias, String docId) {
		if (tree == null) {
			// The tree comes from the data access object only when none was given through setTree.
			tree = (ITree) getDataAccessObject(DataAccessTypes.CDP);
		}
		if (!StringUtil.isNullOrEmpty(alias)) {
			return tree.getNode(alias);
		} else if (!StringUtil.isNullOrEmpty(docId)) {
			return tree.getFirstNodeWithDoc(docId);
		}
		return null;
	}
}
