package com.seldetia.solrbrowser.model.indexsearch;

/**
 * One entry of the A-Z keyword index: the keyword shown, and either the number of documents
 * having it or (for a keyword with a single document) the document's source.
 */
public class IndexDisplayElement implements Comparable<IndexDisplayElement> {

	private String title;
	private String src;
	/**
	 * This stays 0 unless setCount is called, since the constructor leaves it unset.
	 */
	private long count;

	public IndexDisplayElement(String title, String src) {
		this.title = title;
		this.src = src;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	/**
	 * Alphabetical by title, ignoring case.
	 */
	@Override
	public int compareTo(IndexDisplayElement other) {
		// A null title on either side throws NullPointerException. "Apple" and "apple" compare as
		// 0, but equals is not overridden, so a sorted set keeps only one of them while a list
		// keeps both.
		return title.compareToIgnoreCase(other.title);
	}
}
