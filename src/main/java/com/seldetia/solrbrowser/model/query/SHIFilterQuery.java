/*
 * Single filter query entry with a field and a value, built from raw "field:value" text or from
 * the two parts. Static apply methods wrap both constructors.
 */
package com.seldetia.solrbrowser.model.query;

import java.io.Serializable;

/**
 * One filter query entry. Should only target to one field to filter on!
 * 
 *
 */
public class SHIFilterQuery implements ISHIFilterQuery, Serializable {
	
	public static SHIFilterQuery apply(String fq){
		return new SHIFilterQuery(fq);
	}
	
	public static SHIFilterQuery apply(String field, String q){
		return new SHIFilterQuery(field, q);
	}

	private static final long serialVersionUID = -1827200153368173228L;

	private String fqField;
	private String fqValue;

	private String rawFilterQuery = "";

	public SHIFilterQuery(String rawFqString) {
		this.rawFilterQuery = rawFqString;
		if (rawFqString != null) {
			// "author:smith" gives field "author" and value "smith"; text with no colon, or with
			// more than one such as "a:b:c", leaves both null while the raw text is still kept.
			if (rawFqString.contains(":")) {
				String[] parts = rawFqString.split(":");
				if (parts.length == 2) {
					this.fqField = parts[0];
					this.fqValue = parts[1];
				}
			}
		}
	}

	public SHIFilterQuery(String fqField, String fqValue) {
		this.fqField = fqField;
		this.fqValue = fqValue;
	}

	public String getFqField() {
		return fqField;
	}

	public void setFqField(String fqField) {
		this.fqField = fqField;
	}

	public String getFqValue() {
		return fqValue;
	}

	public void setFqValue(String fqValue) {
		this.fqValue = fqValue;
	}

	@Override
	public String toFqString() {
		// Unset parts print as "null", so an entry parsed from "a:b:c" renders "null => null".
		return this.fqField + " => " + this.fqValue;
	}

	public String getRawFilterQuery() {
		return rawFilterQuery;
	}

	public void setRawFilterQuery(String rawFilterQuery) {
		this.rawFilterQuery = rawFilterQuery;
	}

	/**
	 * False for objects from the two-part constructor, whose raw text stays empty.
	 */
	public boolean isRawFilterQuery() {
		boolean decision = false;
		if (this.rawFilterQuery != null) {
			decision = !this.rawFilterQuery.isEmpty();
		}
		return decision;
	}

}
