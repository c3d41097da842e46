/*
 * Formats the configured date fields of search hits as dd.MM.yyyy strings, in place. The field
 * names are loaded lazily from configuration under propertyPrefix by init, which both methods call
 * first; enhance skips the hits that shouldEnhance rejects, then rewrites the collection of each
 * matching field.
 */
package com.seldetia.solrbrowser.control.hitlist.enhancer.impl;

import com.seldetia.solrbrowser.SHIBase;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.hitlist.enhancer.IHitEnhancer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

/**
 * Klasse, um Datums-Werte aus Solr-Suchtreffern entsprechend eines vorgegeben
 * Datums-Formats als String zurückzugeben
 *
 */
public class DateHitEnhancher extends SHIBase implements IHitEnhancer {

	private List<String> dateFields;

	@Override
	public void enhance(final List<Map<String, Collection<Object>>> resultList) {
		init();
		if (dateFields == null || dateFields.size() < 1) {
			return;
		}

		for (Map<String, Collection<Object>> resultDoc : resultList) {

			if (!shouldEnhance(resultDoc)) {
				continue;
			}

			for (String field : dateFields) {
				if (resultDoc.containsKey(field)) {
					Collection<Object> fieldValue = resultDoc.get(field);
					// Only Date elements are formatted; if any were found the collection is
					// replaced by their strings, so other elements are dropped, and if none were
					// found it stays untouched.
					if (fieldValue != null && fieldValue.size() > 0) {
						List<String> dateStrings = new ArrayList<String>();
						for (Object dateObject : fieldValue) {
							if (dateObject instanceof Date) {
								Date date = (Date) dateObject;
								SimpleDateFormat simpleDateFormat =
										new SimpleDateFormat("dd.MM.yyyy");
								dateStrings.add(simpleDateFormat.format(date));
							}
						}
						if (dateStrings.size() > 0) {
							fieldValue.clear();
							fieldValue.addAll(dateStrings);
						}
					}
				}
			}
		}
	}

	@Override
	public boolean shouldEnhance(Map<String, Collection<Object>> result) {
		init();
		if (dateFields == null || dateFields.size() < 1) {
			return false;
		}

		// True as soon as any configured field name is a key of the hit.
		if (CollectionUtils.containsAny(result.keySet(), dateFields)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Loads the field list once; while configuration returns null it is asked again on every call.
	 */
	private void init() {
		if (dateFields == null) {
			dateFields =
					getConf().getListEntry(propertyPrefix, PropertieEntry.HITLIST_HIT_ENHANCHER_DATE_FIELDS);
		}
	}

}
