package com.seldetia.solrbrowser.model.collection;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One entry of a user list (favourites, histories, notes ...): an id, its type and free
 * attributes, each attribute holding its values as an array.
 */
public class SHIListItem implements Serializable {

	private static final long serialVersionUID = -6620174839020317284L;

	private String id;
	private ListItemType type;
	private String author;
	/** true while the item is unchanged since it was read from or written to the persistence. */
	private boolean persisted;
	/**
	 * LinkedHashMap keeps attributes in insertion order. The getter returns this live map, so
	 * callers such as SHIListItemFactory fill it directly.
	 */
	private Map<String, String[]> attributes = new LinkedHashMap<String, String[]>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ListItemType getType() {
		return type;
	}

	public void setType(ListItemType type) {
		this.type = type;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public boolean isPersisted() {
		return persisted;
	}

	/**
	 * None of the setters clear this flag. A caller that changes the item must reset it itself.
	 */
	public void setPersisted(boolean persisted) {
		this.persisted = persisted;
	}

	public Map<String, String[]> getAttributes() {
		return attributes;
	}

	/**
	 * The map is used as given. It must not be null, because the attribute getters below read it
	 * without a check.
	 */
	public void setAttributes(Map<String, String[]> attributes) {
		this.attributes = attributes;
	}

	/**
	 * All values of an attribute, or null if the item has no such attribute.
	 */
	public String[] getAttributeValues(String key) {
		return attributes.get(key);
	}

	/**
	 * The first value of an attribute; null if the attribute is missing or has no values.
	 */
	public String getAttributeValue(String key) {
		String[] values = attributes.get(key);
		if (values == null || values.length == 0) {
			return null;
		}
		return values[0];
	}

	/**
	 * Short form of {@link #getAttributeValue(String)}, e.g. for expressions like item.get('title').
	 */
	public String get(String key) {
		return getAttributeValue(key);
	}
}
