/*
 * Mutable result that field formatters return. The setters fill the formatted value and the omit
 * and normalized flags, and the interface getters read them back. Until they are set, the value is
 * null and both flags are false.
 */
package com.seldetia.solrbrowser.control.search.querybuilder.impl;

import com.seldetia.solrbrowser.control.search.querybuilder.IFieldFormatter;

public class FieldFormaterResult implements IFieldFormatter.IFieldFormatterResult {
	private String value;
	private boolean omit;
	private boolean normalized;
	
	@Override
	public boolean omitField() {
		return omit;
	}

	@Override
	public boolean normalized() {
		return normalized;
	}

	@Override
	public String getFormatted() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	public void setOmit(boolean omit) {
		this.omit =omit;
	}
	
	public void setNormalized(boolean normalized) {
		this.normalized = normalized;
	}
}
