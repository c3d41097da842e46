/*
 * Read-only access to a document's related download links, their count and configured entry
 * limits.
 */
package com.seldetia.solrbrowser.control.downloads;

import com.seldetia.solrbrowser.model.link.ILinkItem;

import java.util.List;

public interface IDownloadsController {

    List<ILinkItem> getLinks();

    int getCount();

    int getMaxEntries();

    int getMaxDisplayedEntries();
}
