/*
 * Document data class that keeps a ResourceController3 passed in through setResourceController.
 * Each of its getters and fetchContent throws UnsupportedOperationException when called, so
 * callers get no data back from it.
 */
package com.seldetia.solrbrowser.model.resource;

import com.seldetia.solrbrowser.control.resource.ResourceController3;
import com.seldetia.solrbrowser.model.query.SHIHitItem;

import java.util.Map;

/**
 * 
 * data class for documents.
 * 
 */
public class SHIDocument {

	/**
	 * Is null until setResourceController is called; no method reads it.
	 */
	private ResourceController3 resourceController;

	public void setResourceController(ResourceController3 resourceController) {
		this.resourceController = resourceController;
	}

	public String getAsString() {
		throw new UnsupportedOperationException();
	}

	public SHIHitItem getAsHitItem() {
		throw new UnsupportedOperationException();
	}
	
	public Map<String, String> getAsMap() {
		throw new UnsupportedOperationException();
	}

	public String getMetadata() {
		throw new UnsupportedOperationException();
	}

	public String getHTMLBodyAsString() {
		throw new UnsupportedOperationException();
	}

	public String getValue(String key) {
		throw new UnsupportedOperationException();
	}

	/**
	 * The SHIHighlighting argument is ignored before the exception is thrown.
	 */
	public String getAsStringHighlighted(SHIHighlighting highlighting) {
		throw new UnsupportedOperationException();
	}

	public String getHTMLBodyHighlighted(SHIHighlighting highlighting) {
		throw new UnsupportedOperationException();
	}

	public void fetchContent() {
		throw new UnsupportedOperationException();
	}
	
	
}
