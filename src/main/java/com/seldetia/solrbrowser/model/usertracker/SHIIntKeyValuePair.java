package com.seldetia.solrbrowser.model.usertracker;

/**
 * A tracked value (e.g. a client ip or a document) with the number of times it was recorded.
 */
public class SHIIntKeyValuePair {

	private String key;
	/**
	 * The number of times key was recorded. Callers update it with setValue.
	 */
	private int value;

	public SHIIntKeyValuePair(String key, int value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
