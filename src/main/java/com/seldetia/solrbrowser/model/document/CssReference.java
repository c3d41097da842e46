package com.seldetia.solrbrowser.model.document;

/**
 * A style sheet a document references: the file (href) and the media type it applies to.
 */
public class CssReference {

	private String href;
	private String media;

	public CssReference(String href, String media) {
		this.href = href;
		this.media = media;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getMedia() {
		return media;
	}

	public void setMedia(String media) {
		this.media = media;
	}
}
