package com.seldetia.solrbrowser.model.notes;

/**
 * A user's note on a document: the note id, the document it belongs to, its title and its text.
 */
public class NotesContainer {

	/**
	 * All fields start null. Without an equals override, two notes with the same id are different
	 * objects in collections.
	 */
	private String id;
	private String docId;
	private String title;
	private String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
