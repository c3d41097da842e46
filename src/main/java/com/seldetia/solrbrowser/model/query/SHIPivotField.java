package com.seldetia.solrbrowser.model.query;

import java.io.Serializable;
import java.util.List;

/**
 * One node of a pivot facet: the field, the value of this node and its count, and the nested
 * pivots below it. A top-level entry only carries the comma-joined pivot field list as field.
 */
public class SHIPivotField implements Serializable {

	private static final long serialVersionUID = -3505284420318315123L;

	private String field;
	/**
	 * Kept as Object, so callers must know the field's type to use it.
	 */
	private Object value;
	private int count;
	/**
	 * The pivots one level deeper. Null until set, with no empty default.
	 */
	private List<SHIPivotField> pivotFields;

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<SHIPivotField> getPivotFields() {
		return pivotFields;
	}

	public void setPivotFields(List<SHIPivotField> pivotFields) {
		this.pivotFields = pivotFields;
	}
}
