package com.seldetia.solrbrowser.control.search.querybuilder.model;

import com.seldetia.solrbrowser.control.search.querybuilder.IItem;

/**
 * Query item holding one field name and the value searched in it.
 */
public class FieldItem implements IItem {

	private String field;
	private String value;

	/**
	 * Leaves field and value null until reasignValues sets them.
	 */
	public FieldItem() {
	}

	public FieldItem(String field, String value) {
		this.field = field;
		this.value = value;
	}

	public String getField() {
		return field;
	}

	public String getValue() {
		return value;
	}

	@Override
	public void reasignValues(String fieldName, String value) {
		this.field = fieldName;
		this.value = value;
	}
}
