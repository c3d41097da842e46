/*
 * Backing bean for a reading view with a left and a right document pane, built on the watchlist
 * bean. Every pane call casts the inherited controller to ReadManagerControllerImpl, so that
 * controller must be of this type. On each render, preRenderView copies the "left" and "right"
 * request parameters into the controller and then has it validate the selections. Watchlist add
 * and remove use the metadata map of the current document. Removing a document also clears any
 * pane that shows it before the parent class removes the entry.
 */
package com.seldetia.solrbrowser.view.readmanager;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.readmanager.impl.ReadManagerControllerImpl;
import com.seldetia.solrbrowser.model.link.ILinkItem;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.view.IPage;
import com.seldetia.solrbrowser.view.watchlist.DocumentWatchlistBB;

import java.util.Map;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;

public class ReadManagerBB extends DocumentWatchlistBB implements IPage {
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(ReadManagerBB.class);
	private String linkedPage;

	public ReadManagerBB() {
		super();
		// getLinkedPage returns this fixed page name to satisfy IPage.
		linkedPage = "readmanager.jsf";
	}

	public boolean getHasLeft() {
		return ((ReadManagerControllerImpl) getController()).hasLeft();
	}

	public boolean getHasRight() {
		return ((ReadManagerControllerImpl) getController()).hasRight();
	}

	public String getLeft() {
		return getLeft(false);
	}

	public String getRight() {
		return getRight(false);
	}

	/**
	 * With prefix true, the controller's value gets "../" in front, so "a.html" becomes
	 * "../a.html".
	 */
	public String getLeft(boolean prefix) {
		return (prefix ? "../" : "") + ((ReadManagerControllerImpl) getController()).getLeft();
	}

	public String getRight(boolean prefix) {
		return (prefix ? "../" : "") + ((ReadManagerControllerImpl) getController()).getRight();
	}

	public String getLeftTitle() {
		return ((ReadManagerControllerImpl) getController()).getLeftTitle();
	}

	public String getRightTitle() {
		return ((ReadManagerControllerImpl) getController()).getRightTitle();
	}

	public void preRenderView() {

		ExternalContext externalContext = FacesContext.getCurrentInstance().getExternalContext();
		Map<String, String> parameterMap = externalContext.getRequestParameterMap();

		String left = parameterMap.get("left");
		String right = parameterMap.get("right");

		// The controller is only updated when a parameter is present and differs from the current
		// pane, but validateSelections runs in every case.
		if (null != left) {
			if (!left.equals(getLeft())) {
				((ReadManagerControllerImpl) getController()).setLeft(left);
			}
		}

		if (null != right) {
			if (!right.equals(getRight())) {
				((ReadManagerControllerImpl) getController()).setRight(right);
			}
		}

		((ReadManagerControllerImpl) getController()).validateSelections();
	}

	public void addCurrentDocToWatchlist() {

		Map<String, String> map = ((ReadManagerControllerImpl) getController()).getCurrentMetas();
		String anchor = "";
		String title = "";
		String docId = "";
		if (map != null) {
			// A missing key gives null, not the empty default. The title is passed for both title
			// arguments.
			anchor = map.containsKey("anchor") ? map.get("anchor") : null;
			title = map.containsKey("title") ? map.get("title") : null;
			docId = map.containsKey("docId") ? map.get("docId") : null;
			addDocumentToWatchlistWithDocId(docId, title, title, null, anchor);
		} else {
			LOGGER.warn("ReadManagerBB#addCurrentDocToWatchlist:> no metas received!");
		}

	}

	public void removeCurrentDocFromWatchlist() {

		Map<String, String> map = ((ReadManagerControllerImpl) getController()).getCurrentMetas();
		String title = "";
		if (map != null) {
			title = map.containsKey("title") ? map.get("title") : null;
			// Square brackets are stripped from the title before the link lookup, so "[Report]" is
			// looked up as "Report".
			ILinkItem item = getController().getLink(title.replace("[", "").replace("]", ""));
			removeFromWatchlistWithDocId(item);
		}

	}

	public boolean getCanAddCurrentDocToWatchlist() {

		Map<String, String> map = ((ReadManagerControllerImpl) getController()).getCurrentMetas();
		boolean result = false;
		// This is true exactly when the controller has a metadata map for the current document.
		if (map != null) {
			result = true;
		}

		return result;
	}

	public boolean getIsAddDocToWatchlist() {

		// The docId comes from the request parameters. The loop ends at the first watchlist link
		// with the same docId.
		String docId = ((ReadManagerControllerImpl) getController()).getParam("docId");
		if (StringUtil.isNullOrEmpty(docId, true)) {
			return false;
		}

		boolean contains = false;

		for (ILinkItem item : getController().getLinks()) {
			if (contains) {
				// Skip all other steps.
				break;
			}

			if (!contains && docId.equals(item.getDocId())) {
				// Skip further steps, if the item has been found.
				contains = true;
			}
		}

		return contains;
	}

	public int getSize() {
		return getItems().size();
	}

	public void setLeft(String left) {
		((ReadManagerControllerImpl) getController()).setLeft(left);
	}

	public void setRight(String right) {
		((ReadManagerControllerImpl) getController()).setRight(right);
	}

	@Override
	public String getLinkedPage() {
		return linkedPage;
	}

	public void removeDocumentFromWatchlistByTitle(String title) {
		ILinkItem item = getController().getLink(title.replace("[", "").replace("]", ""));

		// A pane that shows the removed document is set to "" before the removal runs.
		if (getLeft() != null && getLeft().equals(item.getDocId())) {
			setLeft("");
		}

		if (getRight() != null && getRight().equals(item.getDocId())) {
			setRight("");
		}

		removeFromWatchlistWithDocId(item);
	}

	@Override
	public String removeFromWatchlistWithDocId(ILinkItem item) {
		// The override sets a matching pane to null and then returns the parent's removal result.
		if (item.getDocId().equals(getLeft())) {
			setLeft(null);
		}
		if (item.getDocId().equals(getRight())) {
			setRight(null);
		}
		return super.removeFromWatchlistWithDocId(item);
	}

	public String getImageForSrc(String src) {
		// Every ".html" or ".pdf" in the string is replaced, so "doc/a.pdf" becomes "doc/a.jpg".
		return src.replace(".html", ".jpg").replace(".pdf", ".jpg");
	}

	public String getType(String fileName) {
		// The extension is the text after the last dot, so "a.b.pdf" gives "pdf". With no dot,
		// lastIndexOf is -1 and the whole name is used. Extensions missing from FILE_TYPE_MAP fall
		// back to "text".
		String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
		Map<String, String> fileMap = getController().getConfiguration()
				.getStringMap(PropertieEntry.FILE_TYPE_MAP.getKey());
		if (fileMap != null && fileMap.containsKey(ext)) {
			return fileMap.get(ext);
		}

		return "text";
	}

}
