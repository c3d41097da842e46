package com.seldetia.solrbrowser.control.meta;

import com.seldetia.solrbrowser.control.IController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * meta information controller abstraction
 *
 */
public interface IMetaController extends IController {
	
	/**
	 * fetch the meta value (first if there is more than one)
	 * @param metaKey
	 * @param docId if <code>null</code> is given, the current context will be used for the doc id 
	 * @return first value or null if not set
	 */
	default String getFirstMetaValue(String metaKey, String docId) {
		// Default returns null without querying anything; callers must handle null as "not set".
		return null;
	}
	
	/**
	 * fetch the meta values (all)
	 * @param metaKey
	 * @param docId if <code>null</code> is given, the current context will be used for the doc id
	 * @return meta values or null/empty if not set
	 */
	default List<String> getAllMetaValues(String metaKey, String docId) {
		// Default returns an empty list, while the implementation returns null for a missing key,
		// so callers must check for both.
		return new ArrayList<String>();
	}
	
	/**
	 * fetch the meta values (all)
	 * @param docId if <code>null</code> is given, the current context will be used for the doc id
	 * @return Map with all metas or null/empty if nothing at all was found
	 */
	default Map<String, List<String>> getAllMetas(String docId) {
		// Default yields null, and every convenience method below builds on this, so they all
		// return null unless it is overridden.
		return null;
	}
	
	/**
	 * fetch the meta values fo a docId
	 * @param docId if <code>null</code> is given, the current context will be used for the doc id
	 * @param fieldName Solr field name for unique identification
	 * @return Map with all metas or null/empty if nothing at all was found
	 */
	default Map<String, List<String>> getAllMetasForField(String docId, String fieldName) {
		return null;
	}
	
	/**
	 * fetch the meta values as an Object Array
	 * @param docId if <code>null</code> is given, the current context will be used for the doc id
	 * @return Map with all metas or null/empty if nothing at all was found
	 */
	default Map<String, Object[]> getAllMetasAsObjectArray(String docId) {
		return null;
	}
	
	/**
	 * fetch the meta values from current context
	 * @return Map with all metas or null/empty if nothing at all was found
	 */
	default Map<String, List<String>> getAllCurrentMetas() {
		// Passing null delegates the doc id choice to the implementation's context handling.
		return getAllMetas(null);
	}
	
	/**
	 * fetch the meta values (all) from current context
	 * @param metaKey
	 * @return meta values or null/empty if not set
	 */
	default List<String> getAllCurrentMetaValues(String metaKey) {
		return getAllMetaValues(metaKey, null);
	}
	
	/**
	 * Get all meta which from the given fields
	 * @param docId The id of the doc. If this is null, the current doc will be used
	 * @param fields if this is null, all fields will be returned
	 * @return Map with all metas
	 */
	default Map<String, List<String>> getMetadataByFields(String docId, List<String> fields){
		// A null fields list returns the whole map unchanged; a null map is passed through as
		// null.
		Map<String, List<String>> metas = getAllMetas(docId);
		if(fields == null || metas == null){
			return metas;
		}
		
		// Keeps only keys listed in fields, in a new map; listed names missing from the doc are
		// simply absent. Values are the same list instances, not copies.
		return metas.entrySet().stream()
			.filter(entry -> fields.contains(entry.getKey()))
			.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
	}
	
	/**
	 * fetch the meta value (first if there is more than one) from current context
	 * @param metaKey
	 * @return first value or null if not set
	 */
	default String getFirstCurrentMetaValue(String metaKey) {
		return getFirstMetaValue(metaKey, null);
	}
}
