package com.seldetia.solrbrowser.control.meta.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurable;
import com.seldetia.solrbrowser.configuration.util.entry.ConfigEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.cache.impl.SHICacheManager;
import com.seldetia.solrbrowser.control.meta.IMetaController;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIHitItem;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.model.query.SHIQueryType;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Implementation of <code>IMetaController</code>
 *
 */
public class MetaControllerImpl extends Controller implements IMetaController, IConfigurable {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(MetaControllerImpl.class);
	
	/**
	 * Marker key stored in cached maps to remember that a doc had no hit, so repeated lookups of
	 * unknown ids avoid a new search.
	 */
	private static final String EMPTY_KEY = "@@shiempty@@";
	
	@Override
	public String getFirstMetaValue(String metaKey, String docId) {
		final List<String> values = getAllMetaValues(metaKey, docId);
		
		if(values != null && values.size() > 0) {
			return values.get(0);
		}
		return null;
	}
	
	@Override
	public List<String> getAllMetaValues(String metaKey, String docId) {
		final Map<String,List<String>> meta = getAllMetas(docId);
		if(meta != null && meta.containsKey(metaKey)) {
			return meta.get(metaKey);
		}
		return null;
	}
	
	@Override
	public Map<String,List<String>> getAllMetas(String docId) {
		
		try {
			return fetchMetasForDocId(docId);
		}catch(Exception e) {
			LOGGER.error("Metas can't fetch", e);
		}
		return null;
	}
	
	@Override
	public Map<String,List<String>> getAllMetasForField(String docId, String fieldName) {
		try {
			return fetchMetasForDocId(docId, fieldName);
		}catch(Exception e) {
			LOGGER.error("Metas can't fetch", e);
		}
		return null;
	}
	
	@Override
	public Map<String,List<String>> getAllCurrentMetas() {
		return getAllMetas(getDocId());
	}
	
	@Override
	public List<String> getAllCurrentMetaValues(String metaKey) {
		return getAllMetaValues(metaKey, getDocId());
	}
	
	@Override
	public String getFirstCurrentMetaValue(String metaKey) {
		return getFirstMetaValue(metaKey, getDocId());
	}
	
	protected String getDocId() {
		return getParam("docId");
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Map<String, Object[]> getAllMetasAsObjectArray(String docId) {
		if(StringUtil.isNullOrEmpty(docId)) {
			return null;
		}
		
		final String cacheKey = "getSolrDocAsObjectArrayMap";
		Map<String,Map<String,Object[]>> cache = null;
		
		if(SHICacheManager.isCacheEnable(this, cacheKey)) {
			cache = SHICacheManager.getCache(this, cacheKey, true);
			// A hit on the negative marker returns an empty map, matching the uncached result for
			// a doc with no hit.
			if(cache.containsKey(docId)) {
				final Map<String,Object[]> cached = cache.get(docId);
				
				if(cached != null) {
					final Object[] vals = cached.get(EMPTY_KEY);
					
					if(vals != null && vals.length > 0 && vals[0] instanceof String && ((String)vals[0]).contentEquals("true")) {
						return new HashMap<String, Object[]>();
					}
					return cached;
				}
			}
		}
		
		SHIHitItem hit = null;
		
		// get the fields from the configuration
		@SuppressWarnings("unchecked")
		List<String> fieldList = (List<String>) getConfiguration().getTypedProperty((ConfigEntry) PropertieEntry.FTS_FIELD_LIST, getPropertyPrefix());

		// Without configured fields or a search controller no query is run, and the result falls
		// through to an empty map.
		if (CollectionUtils.isNotEmpty(fieldList) && getSearchController() != null) {
			SHIQuery query = getMetaQuery(docId);
			
			query.setFields(fieldList.toArray(new String[0]));
			SHIQueryResults response = getSearchController().searchWithoutSave(query);
			
			if(response != null && response.getHits() != null && response.getHits().size() > 0) {
				hit = response.getHits().get(0);
			}
		}
		
		Map<String,Object[]> metaMap = null;
		if(hit != null) {
			metaMap = hit.getItemFieldMap();
		}
		
		// A missing doc yields an empty map, whether or not the cache is enabled.
		if(metaMap == null) {
			metaMap = new HashMap<String, Object[]>();
		}
		
		if(cache != null) {
			Map<String,Object[]> toCache = metaMap;
			if(hit == null) {
				// The marker is only written when caching, into a separate map kept in the cache.
				toCache = new HashMap<String, Object[]>();
				toCache.put(EMPTY_KEY, new Object[]{"true"});
				LOGGER.info("for docId '"+docId+"' was no meta information found!");
			}
			
			cache.put(docId, toCache);
		}
		
		return metaMap;
	}
	
	private Map<String,List<String>> fetchMetasForDocId(String docId) {
		return fetchMetasForDocId(docId, getDocIdField());
	}
	
	@SuppressWarnings("unchecked")
	private Map<String,List<String>> fetchMetasForDocId(String docId, String fieldName) {
		if(StringUtil.isNullOrEmpty(docId)) {
			return null;
		}
		
		final String cacheKey = "getSolrDoc";
		final String entryKey = fieldName + "\u0000" + docId;
		Map<String,Map<String,List<String>>> cache = null;
		
		if(SHICacheManager.isCacheEnable(this, cacheKey)) {
			cache = SHICacheManager.getCache(this, cacheKey, true);
			
			// This cache is keyed by field name and doc id, so lookups by different field names for
			// the same id use separate entries.
			if(cache.containsKey(entryKey)) {
				final Map<String,List<String>> cached = cache.get(entryKey);
				
				if(cached != null) {
					final List<String> vals = cached.get(EMPTY_KEY);
					
					if(vals != null && vals.size() > 0 && vals.get(0).contentEquals("true")) {
						return null;
					}
					return cached;
				}
			}
		}
		
		Map<String,List<String>> metaMap = null;
		SHIHitItem hit = null;

		// get the fields from the configuration
		List<String> fields = (List<String>) getConfiguration().getTypedProperty((ConfigEntry) PropertieEntry.FTS_FIELD_LIST, getPropertyPrefix());
		
		if(getSearchController() != null) {
			SHIQuery query = getMetaQuery(docId, fieldName);
			
			// Unlike the object array variant, fields is not checked for null or empty here.
			query.setFields(fields.toArray(new String[0]));
			SHIQueryResults response = getSearchController().searchWithoutSave(query);
			
			if(response != null && response.getHits() != null && response.getHits().size() > 0) {
				hit = response.getHits().get(0);
			}
		}

		if (hit != null) {
			metaMap = shiHitItemToMetaMap(hit);
		}
		
		if(cache != null) {
			Map<String,List<String>> toCache = metaMap;
			if(hit == null) {
				// When no hit the method returns null; the marker map exists only for the cache.
				toCache = new HashMap<String,List<String>>();
				toCache.put(EMPTY_KEY, Arrays.asList("true"));
				LOGGER.info("for docId '"+docId+"' was no meta information found!");
			}
			
			cache.put(entryKey, toCache);
		}
		
		return metaMap;
	}
	
	private Map<String,List<String>> shiHitItemFieldsStringlistMetaMap(Map<String,Object[]> fields) {
		Map<String,List<String>> res = new HashMap<String, List<String>>();
		
		fields.entrySet().stream().forEach(entry -> {
			List<String> values = new ArrayList<String>();
			for(Object val : entry.getValue()) {
				// String.valueOf turns a null element into the text "null" rather than dropping
				// it.
				values.add(String.valueOf(val));
			}
			res.put(entry.getKey(), values);
		});
		return res;
	}
	
	private Map<String,List<String>> shiHitItemToMetaMap(SHIHitItem hit) {
		return shiHitItemFieldsStringlistMetaMap(hit.getFieldValuesArrayMap());
	}
	
	private SHIQuery getMetaQuery(final String docId) {
		return getMetaQuery(docId, getDocIdField());
	}
	
	private SHIQuery getMetaQuery(final String docId, String fieldName) {
		// A blank fieldName falls back to the configured filter query field.
		String filterQueryField = StringUtils.isNotBlank(fieldName) ? fieldName : getConfiguration().getStringEntry(getPropertyPrefix(),  PropertieEntry.FTS_FILTER_QUERY_FIELD);
		String resourceServletPrefix = getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.RESOURCE_SERVLET_PREFIX);
		SHIQuery q = new SHIQuery("*:*");
		SHIFilterQueryContainer fqc = new SHIFilterQueryContainer();
		// Ids already wrapped in double quotes are unwrapped before requoting to avoid nested
		// quotes; a lone leading quote is just stripped.
		if (!docId.startsWith("\"")) {
			fqc.addFilterQueryEntry(new SHIFilterQuery(filterQueryField + ":" + quotePhrase(docId)));
		} else {
			// Example: "\"abc\"" becomes abc, and "\"abc" also becomes abc.
			String unquoted = docId.length() > 1 && docId.endsWith("\"") ? docId.substring(1, docId.length() - 1) : docId.substring(1);
			fqc.addFilterQueryEntry(new SHIFilterQuery(filterQueryField + ":" + quotePhrase(unquoted)));
		}
		
		/**
		 * Modify the query when the current docId is a resource url
		 */
		if(docId.startsWith(resourceServletPrefix)){
			// replace removes every occurrence of the prefix, not only the leading one.
			fqc.addFilterQueryEntry(new SHIFilterQuery(filterQueryField + ":" + escapeTerm(docId.replace(resourceServletPrefix, ""))));
			fqc.setOperator(SHIQueryType.QueryOperator.OR);
		}
		
		q.setFq(fqc);

		// Only the first hit is used, so a single row is requested.
		q.setRows(1);
		q.setStart(0);

		q.setHighlightSnippets(0);

		return q;
	}

	private String getDocIdField() {
		return getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.FTS_ID_FIELD);
	}

	private static String quotePhrase(String value) {
		// Backslashes are escaped before quotes, so the added escape backslashes are not doubled
		// again.
		return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static String escapeTerm(String value) {
		StringBuilder sb = new StringBuilder();
		for (char c : value.toCharArray()) {
			// Each query syntax character or whitespace gets a backslash, e.g. a b becomes a\ b.
			if ("\\+-!():^[]\"{}~*?|&/;".indexOf(c) >= 0 || Character.isWhitespace(c)) {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
