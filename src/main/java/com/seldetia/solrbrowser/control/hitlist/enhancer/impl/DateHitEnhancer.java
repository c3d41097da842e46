/*
 * Turns the values of configured date fields into dd.MM.yyyy strings, either across a list of
 * search hits or in one field map whose values arrive as Date.toString() text. The field names
 * come lazily from configuration under propertyPrefix through init, which every public method
 * calls first; while configuration yields null the list stays null and is asked for again. Both
 * enhance variants send the values through enhanceFieldValue, which formats Date objects and
 * rewrites the collection it is given.
 */
package com.seldetia.solrbrowser.control.hitlist.enhancer.impl;

import com.seldetia.solrbrowser.SHIBase;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.hitlist.enhancer.IHitEnhancer;
import com.seldetia.solrbrowser.control.meta.IFieldMapRefiner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;

/**
 * Klasse, um Datums-Werte aus Solr-Suchtreffern entsprechend eines vorgegeben
 * Datums-Formats als String zurückzugeben
 *
 */
public class DateHitEnhancer extends SHIBase implements IHitEnhancer, IFieldMapRefiner {

	/**
	 * Names of the fields to format; null until init has loaded them.
	 */
	private List<String> dateFields;

	@Override
	public void enhance(Map<String, Object[]> metaMap) {
		init();
		if (dateFields == null) {
			return;
		}

		for (String field : dateFields) {
			if (metaMap.containsKey(field)) {
				Object[] fieldValue = metaMap.get(field);
				// Each value is parsed back from the Date.toString() text layout; values that fail
				// to parse become null and are filtered out, so if none parse the field ends up as
				// an empty array.
				List<Object> dateValues = Arrays.asList(fieldValue).stream().map(v -> {
					try {
						// parse values given in the Date.toString() representation
						return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(v.toString());
					} catch (ParseException e) {
						return null;
					}
				}).filter(Objects::nonNull)
						.collect(Collectors.toList());
				Object[] enhancedValues = enhanceFieldValue(dateValues);
				metaMap.put(field, enhancedValues);
			}
		}
	}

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
					Object[] enhancedValues = enhanceFieldValue(fieldValue);
					// The collection is cleared and refilled from the array copy;
					// enhanceFieldValue has usually rewritten it already, so its contents end up
					// the same.
					fieldValue.clear();
					fieldValue.addAll(Arrays.asList(enhancedValues));
				}
			}
		}
	}

	/**
	 * Formats each Date element as dd.MM.yyyy and, if at least one was found, replaces the whole
	 * collection with those strings, which drops any non-Date elements; with no Date element the
	 * collection is left as it is. The collection's contents are returned as an array.
	 */
	private Object[] enhanceFieldValue(Collection<Object> fieldValue) {
		if (fieldValue != null && fieldValue.size() > 0) {
			List<String> dateStrings = new ArrayList<String>();
			for (Object dateObject : fieldValue) {
				if (dateObject instanceof Date) {
					Date date = (Date) dateObject;
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
					dateStrings.add(simpleDateFormat.format(date));
				}
			}
			if (dateStrings.size() > 0) {
				fieldValue.clear();
				fieldValue.addAll(dateStrings);
			}
		}

		return fieldValue.toArray();
	}

	@Override
	public boolean shouldEnhance(Map<String, Collection<Object>> result) {
		init();
		if (dateFields == null || dateFields.size() < 1) {
			return false;
		}

		// True as soon as the hit has at least one configured date field as a key.
		if (CollectionUtils.containsAny(result.keySet(), dateFields)) {
			return true;
		} else {
			return false;
		}
	}

	private void init() {
		if (dateFields == null) {
			dateFields =
					getConf().getListEntry(propertyPrefix, PropertieEntry.HITLIST_HIT_ENHANCHER_DATE_FIELDS);
		}
	}

}
