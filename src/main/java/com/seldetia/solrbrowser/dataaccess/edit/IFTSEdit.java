/*
 * Adds editing to IFTS: insert from a field map, and delete, update or move documents by unique
 * key or NodeItem list, each reporting success as a boolean.
 */
package com.seldetia.solrbrowser.dataaccess.edit;

import com.seldetia.solrbrowser.dataaccess.IFTS;

import java.util.List;
import java.util.Map;

public interface IFTSEdit extends IFTS {
	boolean insertDocument(Map<String, String[]> fields);
	boolean deleteDocument(String uniqueKey);
	boolean deleteDocuments(List<NodeItem> nodes);
	boolean updateDocuments(List<NodeItem> nodes);
	boolean moveDocument(List<NodeItem> nodes);
	boolean updateDocument(Map<String, Object> fields, String uniqueKey);
}
