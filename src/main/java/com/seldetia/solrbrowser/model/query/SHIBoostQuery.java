/*
 * Single boost query entry holding a field, a value and a boost factor, built either from raw text
 * that is parsed or from the three parts directly. Any raw text is kept alongside the parts.
 */
package com.seldetia.solrbrowser.model.query;

import java.io.Serializable;

public class SHIBoostQuery implements ISHIBoostQuery, Serializable {

	private static final long serialVersionUID = 6168655551364480253L;

	private String bqField;
	private String bqValue;
	private String boostFactor;

	private String rawBoostQuery = "";

	public SHIBoostQuery(String rawBqString) {
		this.rawBoostQuery = rawBqString;
		if (rawBqString != null) {
			// For "title:foo^2" the factor becomes "2" and parsing continues on "title:foo",
			// giving field "title" and value "foo"; only the first two parts of either split are
			// used, and without a colon field and value stay null.
			if (rawBqString.contains("^")) {
				String[] parts = rawBqString.split("\\^");
				rawBqString = parts[0];
				this.boostFactor = parts[1];
			}
			if (rawBqString.contains(":")) {
				String[] parts = rawBqString.split(":");
				this.bqField = parts[0];
				this.bqValue = parts[1];
			}
		}		
	}
	
	public SHIBoostQuery(String bqField, String bqValue, String boostFactor) {
		this.bqField = bqField;
		this.bqValue = bqValue;
		this.boostFactor = boostFactor;
	}

	public String getBqField() {
		return bqField;
	}

	public void setBqField(String bqField) {
		this.bqField = bqField;
	}

	public String getBqValue() {
		return bqValue;
	}

	public void setBqValue(String bqValue) {
		this.bqValue = bqValue;
	}

	public String getBoostFactor() {
		return boostFactor;
	}

	public void setBoostFactor(String boostFactor) {
		this.boostFactor = boostFactor;
	}

	@Override
	public String toBqString() {
		return this.bqField + " => " + this.bqValue + "^" + this.boostFactor;
	}

	public String getRawBoostQuery() {
		return rawBoostQuery;
	}

	public void setRawBoostQuery(String rawBoostQuery) {
		this.rawBoostQuery = rawBoostQuery;
	}

	/**
	 * True only when non-empty raw text is held; the three-part constructor leaves it at the empty
	 * string, so that object reports false.
	 */
	public boolean isRawBoostQuery() {
		boolean decision = false;
		if (this.rawBoostQuery != null) {
			decision = !this.rawBoostQuery.isEmpty();
		}
		return decision;
	}

}
