package com.seldetia.solrbrowser.control.search.querybuilder;

import com.seldetia.solrbrowser.control.search.querybuilder.model.FieldItem;

/**
 * Range query builder for a search field whose documents store a range in two index fields, a
 * start field and an end field (e.g. first and last page). A value matches the documents whose
 * range contains it.
 */
public abstract class ARangeQueryBuilder implements IRangeQueryBuilder {

	/** The search field this builder is applied to. */
	protected String fieldName;
	/** The index field holding the start of the range. */
	protected String fromFieldName;
	/** The index field holding the end of the range. */
	protected String toFieldName;

	/**
	 * Names are used as given; a null name is concatenated into the query as "null".
	 */
	public ARangeQueryBuilder(String fieldName, String fromFieldName, String toFieldName) {
		this.fieldName = fieldName;
		this.fromFieldName = fromFieldName;
		this.toFieldName = toFieldName;
	}

	@Override
	public String getFieldName() {
		return fieldName;
	}

	/**
	 * The value lies between start and end, e.g. value 12 gives
	 * "(seite_start:[* TO 12] AND seite_end:[12 TO *])".
	 */
	@Override
	public String getQuery(FieldItem fieldItem) {
		// The value is inserted unescaped, so it must already be valid range syntax; "*" gives "[*
		// TO *]" on both fields.
		String value = fieldItem.getValue();
		return "(" + fromFieldName + ":[* TO " + value + "] AND " + toFieldName + ":[" + value + " TO *])";
	}
}
