package com.seldetia.solrbrowser.control.rss;

import com.seldetia.solrbrowser.model.rss.RSSItem;

import java.util.List;

import javax.servlet.http.HttpSession;

/**
 * Reads the RSS news for the RSS backing bean.
 */
public interface IRSSController {

	/**
	 * @return true once the RSS items have been loaded, false while the reader was not queried yet
	 */
	boolean getIsRSSItemsLoaded();

	/**
	 * Loads the RSS items, unless they are loaded already.
	 * 
	 * @param session
	 *            the session of the current request
	 */
	void loadRSSItems(HttpSession session);

	/**
	 * @return the loaded RSS items
	 */
	List<RSSItem> getItems();
}
