package com.seldetia.solrbrowser.control.watchlist;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.dochistory.ILinkCacheController;
import com.seldetia.solrbrowser.model.link.ILinkItem;

/**
 * Watchlist of documents the user wants to keep at hand, bounded by getMaxEntries, with
 * getMaxDisplayedEntries as a separate display limit.
 */
public interface IDocumentWatchlistController extends ILinkCacheController {

	/**
	 * Removes the item from the watchlist.
	 */
	void removeLink(ILinkItem item);

	/**
	 * @return the first item of the watchlist with the given title, or null
	 */
	ILinkItem getLink(String title);

	int getMaxEntries();

	int getMaxDisplayedEntries();

	/**
	 * Checks the document of the current request (parameters alias, docId and anchor) and adds it
	 * to the watchlist if it may be added.
	 */
	void checkItemToAdd();

	IConfigurationServiceProvider getConfiguration();
}
