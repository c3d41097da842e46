/*
 * A plain mutable holder of one feed entry, filled through its setters; every field stays null
 * until it is set.
 */
package com.seldetia.solrbrowser.model.rss;

import java.util.Date;

/**
 * One news entry of an RSS feed: title, link, description and publication date.
 */
public class RSSItem {

	private String title;
	private String link;
	private String description;
	private Date pubDate;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getPubDate() {
		return pubDate;
	}

	/**
	 * Stores the given Date object itself, not a copy, so later changes to that object show
	 * through getPubDate.
	 */
	public void setPubDate(Date pubDate) {
		this.pubDate = pubDate;
	}
}
