package com.seldetia.solrbrowser.model.document;

/**
 * One meta tag of a document: its name and content, e.g. for {@code <meta name="author" content="x">}.
 */
public class MetaField {

	private String name;
	private String content;

	public MetaField(String name, String content) {
		this.name = name;
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
