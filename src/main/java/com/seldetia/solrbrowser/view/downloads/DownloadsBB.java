/*
 * List backing bean for downloads that takes its limits, count and link items from an injected
 * downloads controller, which must be set before init. init copies the limits and the link count,
 * then fillContentList caches the controller's links in items. getItems returns that cached list
 * until the next refresh.
 */
package com.seldetia.solrbrowser.view.downloads;

import com.seldetia.solrbrowser.control.downloads.IDownloadsController;
import com.seldetia.solrbrowser.model.link.ILinkItem;
import com.seldetia.solrbrowser.view.AListBB;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

public class DownloadsBB extends AListBB{

	private IDownloadsController controller;
	private List<ILinkItem> items;
	
	@PostConstruct
	@Override
	public void init() {
		super.init();
		setMaxEntries(controller.getMaxEntries());
		setMaxDisplayedEntries(controller.getMaxDisplayedEntries());
        setDisplayedEntries(getMaxDisplayedEntries());
        setCount(controller.getLinks().size());
        fillContentList();
	}

	@Override
	public List<ILinkItem> getItems() {
		return this.items;
	}
	
	@Override
	public void refresh() {
		this.fillContentList();
		this.setCount(controller.getCount());
	}

	@Override
	public int getMaxDisplayedEntries() {
		return controller.getMaxDisplayedEntries();
	}

	@Override
	public int getMaxEntries() {
		return controller.getMaxEntries();
	}

	@Override
	public void fillContentList() {
		// The content list is reset to empty on each fill, so only items carries the links.
		items = controller.getLinks();
		this.setContentList(new ArrayList<String>());
	}

	public void setController(IDownloadsController controller) {
		this.controller = controller;
	}
}
