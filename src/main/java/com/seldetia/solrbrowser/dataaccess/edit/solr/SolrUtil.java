/*
 * Converts a SolrJ result document either into an input document for re-indexing, leaving out
 * chosen fields, or into a plain map of string arrays.
 */
package com.seldetia.solrbrowser.dataaccess.edit.solr;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.SolrInputField;

public class SolrUtil {

	public static SolrInputDocument convertSolrDocumentToSolrInputDocument(SolrDocument doc, Map<String, Boolean> copyFields) {
		SolrInputDocument document = null;
		if(doc != null) {
			document = new SolrInputDocument();
			for(String key : doc.getFieldValuesMap().keySet()) {
				// Only the keys of copyFields count and their Boolean values are ignored; a null
				// map fails here once doc has any field.
				if(copyFields.containsKey(key)) {
					continue;
				}
				Object value = doc.getFieldValuesMap().get(key);
				SolrInputField field = new SolrInputField(key);
				field.setValue(value);
				document.put(key, field);
			}
		}else {
			return null;
		}
		
		return document;
	}
	
	/**
	 * @param doc the document to convert
	 * @return a map of the document. Each value of the field is a String[].
	 */
	public static Map<String, String[]> convertSolrDocumentToMap(SolrDocument doc){
		Map<String, String[]> map = new HashMap<>();
		doc.entrySet().forEach(entry -> {
			// Each field's values become String.valueOf text, so a field holding 5 and 7 maps to
			// {"5", "7"}; a null doc fails at entrySet above.
			List<String> list = doc.getFieldValues(entry.getKey()).stream().map(String::valueOf).collect(Collectors.toList());
			map.put(entry.getKey(), list.toArray(new String[list.size()]));
		});
		return map;
	}
}
