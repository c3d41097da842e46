package com.seldetia.solrbrowser.model.collection.util;

import com.seldetia.solrbrowser.model.collection.SHIListItem;
import com.seldetia.solrbrowser.model.query.SHIHitItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;

/**
 * Builds list items from the sources a list can be filled from: request parameters, document
 * metadata, search hits and stored Solr documents. Every value is kept in its string form.
 */
public final class SHIListItemFactory {

	/** solr field holding the user an item belongs to (written from the item's author). */
	private static final String AUTHOR_FIELD = "userid";

	private SHIListItemFactory() {
	}

	/**
	 * Item from parameters (name to values). With a non-empty schema only the parameters named in
	 * it are taken; a null or empty schema takes all.
	 */
	public static SHIListItem createFromParams(Map<String, String[]> params, List<String> schema) {
		SHIListItem item = new SHIListItem();
		if (params != null) {
			for (Map.Entry<String, String[]> entry : params.entrySet()) {
				// Null value arrays are skipped, so such a name never appears as an attribute.
				if (inSchema(entry.getKey(), schema) && entry.getValue() != null) {
					// The array is cloned, so later changes to the caller's array do not reach the
					// item.
					item.getAttributes().put(entry.getKey(), entry.getValue().clone());
				}
			}
		}
		return item;
	}

	/**
	 * Item from document metadata (meta name to values), filtered by the schema as in
	 * {@link #createFromParams(Map, List)}.
	 */
	public static SHIListItem createFromMetas(Map<String, List<String>> metas, List<String> schema) {
		SHIListItem item = new SHIListItem();
		if (metas != null) {
			for (Map.Entry<String, List<String>> entry : metas.entrySet()) {
				if (inSchema(entry.getKey(), schema) && entry.getValue() != null) {
					item.getAttributes().put(entry.getKey(), toStringArray(entry.getValue()));
				}
			}
		}
		return item;
	}

	/**
	 * Item holding all fields of a search hit.
	 */
	public static SHIListItem createFromSHIHitItem(SHIHitItem hit) {
		SHIListItem item = new SHIListItem();
		// Null field values are skipped. A null inside an array becomes the text "null" through
		// toStringArray.
		for (Map.Entry<String, Object[]> entry : hit.getItemFieldMap().entrySet()) {
			if (entry.getValue() != null) {
				item.getAttributes().put(entry.getKey(), toStringArray(Arrays.asList(entry.getValue())));
			}
		}
		return item;
	}

	/**
	 * Item holding all fields of a stored Solr document, with the given id; the author is read
	 * back from the user field.
	 */
	public static SHIListItem createFromSolrDocument(SolrDocument doc, String id) {
		SHIListItem item = new SHIListItem();
		Map<String, String[]> attributes = new LinkedHashMap<String, String[]>();
		// A fresh LinkedHashMap keeps the document's field order and replaces the item's default
		// map.
		for (String fieldName : doc.getFieldNames()) {
			Collection<Object> values = doc.getFieldValues(fieldName);
			if (values != null) {
				attributes.put(fieldName, toStringArray(values));
			}
		}
		item.setAttributes(attributes);
		item.setId(id);
		// The user field also stays an ordinary attribute. Only its first value becomes the
		// author.
		Object author = doc.getFirstValue(AUTHOR_FIELD);
		if (author != null) {
			item.setAuthor(String.valueOf(author));
		}
		return item;
	}

	/**
	 * One item per document, in result order, each with the value of idField as its id.
	 */
	public static List<SHIListItem> createFromSolrDocuments(SolrDocumentList docs, String idField) {
		List<SHIListItem> items = new ArrayList<SHIListItem>();
		if (docs != null) {
			for (SolrDocument doc : docs) {
				Object id = doc.getFirstValue(idField);
				// A document without idField still yields an item, with a null id.
				items.add(createFromSolrDocument(doc, id == null ? null : String.valueOf(id)));
			}
		}
		return items;
	}

	private static boolean inSchema(String key, List<String> schema) {
		return schema == null || schema.isEmpty() || schema.contains(key);
	}

	/**
	 * Each value takes its String.valueOf form. Example: [3, null] becomes ["3", "null"].
	 */
	private static String[] toStringArray(Collection<?> values) {
		String[] result = new String[values.size()];
		int i = 0;
		for (Object value : values) {
			result[i++] = String.valueOf(value);
		}
		return result;
	}
}
