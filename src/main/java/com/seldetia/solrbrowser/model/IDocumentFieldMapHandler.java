package com.seldetia.solrbrowser.model;

import java.util.List;
import java.util.Map;

/**
 * Reads and formats the values of a document's field map (field name to values).
 */
public interface IDocumentFieldMapHandler {

	/**
	 * @return the value of the field as text
	 */
	String getFieldValue(Map<String, List<Object>> fieldMap, String field);

	/**
	 * @return the value of the field as stored
	 */
	Object getUnformattedFieldValue(Map<String, List<Object>> fieldMap, String field);

	/**
	 * @return the format with its field placeholders replaced by the field values
	 */
	String format(Map<String, List<Object>> fieldMap, String format);
}
