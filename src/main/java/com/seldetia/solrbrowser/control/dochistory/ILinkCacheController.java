/*
 * Minimal link store: add a link by document reference or as a ready item, and read the stored
 * links back.
 */
package com.seldetia.solrbrowser.control.dochistory;

import com.seldetia.solrbrowser.model.link.ILinkItem;

import java.util.List;

public interface ILinkCacheController {
	void addLink(String alias, String docId, String anchor, String alternateTextField);
	void addLink(ILinkItem item);
	List<ILinkItem> getLinks();
}
