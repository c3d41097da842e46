/*
 * Answers a suggestion request by running one search, turning its facet counts into autosuggest
 * items and formatting each item through the injected formatter. Limits, field names and the
 * document page are read from configuration on the first getSuggestions call. Each request
 * replaces the item list held by the instance, so that list is state shared by getSuggestions, the
 * item accessors and anyone reading it after a request. The formatter is used without a null
 * check, so setAutosuggestItemFormatter must be called before getSuggestions.
 */
package com.seldetia.solrbrowser.control.autosuggest.structured.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.autosuggest.structured.IAutosuggestItemFormatter;
import com.seldetia.solrbrowser.control.autosuggest.structured.IStructuredAutosuggestController;
import com.seldetia.solrbrowser.control.resource.IResourceController3;
import com.seldetia.solrbrowser.model.autosuggest.AutosuggestItemImpl;
import com.seldetia.solrbrowser.model.autosuggest.IAutosuggestItem;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.model.query.facet.SHIFacet;
import com.seldetia.solrbrowser.model.query.facet.SHIFacetCount;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.MarkerManager;

public class StructuredAutosuggestControllerImpl extends Controller implements IStructuredAutosuggestController {
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(StructuredAutosuggestControllerImpl.class);
	/**
	 * property prefix
	 */
	private static final String PROPERTY_PREFIX = StructuredAutosuggestControllerImpl.class.getName();	
	private static final String PROPERTY_COUNT_SWITCH = ".count";
	private static final String PROPERTY_FACET_COUNT_SWITCH = ".count.facet";
	private static final String PROPERTY_DOCUMENT_RENDER = ".count.document";
	private static final String PROPERTY_COUNT_RENDER = ".count.render";
	private static final String PROPERTY_DOCUMENT_PAGE = "default.documentpage";
	private static final String PROPERTY_FIELDS = ".fields";
	private static final String PROPERTY_FIELD_DELIMITER = ".fields.%FIELD%.delimiter";
	private static final String PROPERTY_SEARCH_FIELD = ".field.search";
	
	private String propertyPrefix;
	private List<IAutosuggestItem> items = new ArrayList<IAutosuggestItem>();
	private IAutosuggestItemFormatter autosuggestItemFormatter;
	private boolean init = false;
	
	/**
	 * Used as the query's facet limit and as the item count below which grouped facet items are
	 * appended; -1 when not configured.
	 */
	private int countLimit;
	/**
	 * Configured-field facets are processed only while fewer items than this have been collected;
	 * -1 when not configured.
	 */
	private int facetCountSwitchLimit;
	/**
	 * Caps the extra document entries kept per alias.
	 */
	private int documentRenderLimit;
	private String documentPage;
	private IResourceController3 resourceController;
	private String[] fields;
	private String searchField;
	/**
	 * Default for getRenderLimit; stays 0 until init has run.
	 */
	private int renderLimit;
	
	public int getDocumentRenderLimit() {
		return documentRenderLimit;
	}

	public void setDocumentRenderLimit(int documentRenderLimit) {
		this.documentRenderLimit = documentRenderLimit;
	}

	
	public IResourceController3 getResourceController() {
		return resourceController;
	}

	public void setResourceController(IResourceController3 resourceController) {
		this.resourceController = resourceController;
	}
	
	public IAutosuggestItemFormatter getAutosuggestItemFormatter() {
		return this.autosuggestItemFormatter;
	}
	
	public void setAutosuggestItemFormatter(IAutosuggestItemFormatter autosuggestItemFormatter) {
		this.autosuggestItemFormatter = autosuggestItemFormatter;
	}
	
	/**
	 * All limits default to -1 except renderLimit, which defaults to 10. When both countLimit and
	 * facetCountSwitchLimit are below 1, no configured-field facet is ever processed and grouped
	 * items are never appended, so only search-field suggestions can appear, which is why a
	 * warning is logged.
	 */
	private void init() {
		this.countLimit = getConfiguration().getInt(this.getPropertyPrefix() + PROPERTY_COUNT_SWITCH, -1);
		this.facetCountSwitchLimit = getConfiguration().getInt(this.getPropertyPrefix() + PROPERTY_FACET_COUNT_SWITCH, -1);
		this.documentRenderLimit = getConfiguration().getInt(this.getPropertyPrefix() + PROPERTY_DOCUMENT_RENDER, -1);
		// Read without the property prefix, so one key serves every prefix.
		this.documentPage = getConfiguration().getString(PROPERTY_DOCUMENT_PAGE, "document.jsf");
		this.searchField = getConfiguration().getString(this.getPropertyPrefix() + PROPERTY_SEARCH_FIELD, "as_search");
		this.fields = getConfiguration().getStringArray(this.getPropertyPrefix() + PROPERTY_FIELDS);
		this.renderLimit = getConfiguration().getInt(this.getPropertyPrefix() + PROPERTY_COUNT_RENDER, 10);
		
		if(this.countLimit < 1 && this.facetCountSwitchLimit < 1) {
			LOGGER.warn("structured autosuggest without config!");
		}
		
		init = true;
	}
	
	@Override
	public String getPropertyPrefix() {
		if(StringUtil.isNullOrEmpty(this.propertyPrefix, true)) {
			this.propertyPrefix = PROPERTY_PREFIX;
		}
		
		return this.propertyPrefix;
	}

	@Override
	public void setPropertyPrefix(String propertyPrefix) {
		this.propertyPrefix = propertyPrefix;
	}

	/** 
	 * call on ajax request, return list of current autosuggest values
	 * 
	 * @param parameter			component parameter
	 * @param autosuggestPrefix the autosuggested prefix, can be null if component prefix is not given or used
	 * @return list of autosuggest values, never null. if no value contains search parameter a empty list is responsed
	 */
	public List<String> getSuggestions(String parameter, String autosuggestPrefix) {
		
		if(!this.init) {
			init();
		}
		
		long start = System.currentTimeMillis();
		List<String> result = new ArrayList<String>();
		
		// Replaces this.items, so the loop below reads the list built for this request.
		buildAutosuggestItems(parameter, autosuggestPrefix);
		
		LOGGER.debug(MarkerManager.getMarker("PERFORMANCE"), getAutosuggestItems().size() + " items for suggest! (in " + (System.currentTimeMillis() - start ) + " ms)");
		start = System.currentTimeMillis();
		
		// Result order follows item order: search-field suggestions first, then the grouped facet
		// items.
		for(IAutosuggestItem item : getAutosuggestItems()) {
			result.add(getAutosuggestItemFormatter().format(item));
		}
		
		LOGGER.debug(MarkerManager.getMarker("PERFORMANCE"), "formatted! (in " + (System.currentTimeMillis() - start ) + " ms)");
		
		return result;
	}
	
	/**
	 * return all accumulated {@link IAutosuggestItem}'s 
	 * 
	 * @return list of {@link IAutosuggestItem}'s, can be null
	 */
	public List<IAutosuggestItem> getAutosuggestItems() {
		return this.items;
	}
	
	/**
	 * set new {@link IAutosuggestItem}'s to control
	 * @param items the new autosuggest item's
	 */
	public void setAutosuggestItems(List<IAutosuggestItem> items) {
		this.items = items;
	}
	
	/**
	 * add one {@link IAutosuggestItem} to control
	 * @param item	the new autosuggest item
	 */
	public void addAutosuggestItem(IAutosuggestItem item) {
		// Appends to whatever list is current, so a list handed to setAutosuggestItems must be
		// non-null and modifiable.
		this.items.add(item);
	}
	
	/**
	 * remove one {@link IAutosuggestItem} from control
	 * @param item	the autosuggest item to remove
	 */
	public void removeAutosuggestItem(IAutosuggestItem item) {
		this.items.remove(item);
	}
	
	private void buildAutosuggestItems(String parameter, String autosuggestPrefix) {
		this.items = new ArrayList<IAutosuggestItem>(); 
		SHIQuery q = new SHIQuery();
		q.setFacetLimit(countLimit);
		q.setHighlightSnippets(0);
		// Negated filter query that excludes hits whose latest field is false.
		q.setFq(new SHIFilterQueryContainer(new SHIFilterQuery("-latest:false")));
		
		SHIQueryResults results = this.getSearchController().searchWithoutSave(q);
		String prop = this.getPropertyPrefix() + PROPERTY_FIELD_DELIMITER;
		String encodedParameter = encodeUrlParameter(parameter);
		long start = System.currentTimeMillis();
		Map<String, List<IAutosuggestItem>> facets = new HashMap<String, List<IAutosuggestItem>>();
		for(SHIFacet facet : results.getFacets()) {
			// Each value of the search-field facet becomes a plain suggestion whose link starts a
			// new search for that value.
			if(facet.getName().equals(this.searchField)) {
				for(SHIFacetCount countItem : facet.getCounts()) {
					IAutosuggestItem item = new AutosuggestItemImpl(countItem.getDisplayName(), "hitlist.jsf?event=newsearch&search=" + countItem.getName(), false, -1);
					this.addAutosuggestItem(item);
				}
			}
			else if(this.items.size() < this.facetCountSwitchLimit && inFields(facet.getName())) {
				// Other facets are handled only if their name is listed in fields and fewer than
				// facetCountSwitchLimit items exist; the check runs once per facet, so one facet
				// may add past the limit.
				String src = null;
				String delimiterProperty = prop.replaceAll("%FIELD%", facet.getName());
				// The per-field key replaces %FIELD% with the facet name, e.g. field "f" gives
				// prefix + ".fields.f.delimiter"; the value is used as a regular expression by
				// split.
				String delimiter = this.getConfiguration().getString(delimiterProperty);
				for(SHIFacetCount countItem : facet.getCounts()) {
					// With delimiter ";", the value "books;42;Title" is a document with id 42
					// titled Title, "books;x" is a simple facet for alias books, and "books" alone
					// is logged as invalid.
					String[] parts = countItem.getName().split(delimiter);
					
					if(parts.length > 1) {
						// The first part is always the alias, which groups the items below.
						String title, link, alias = parts[0];
						int count;
						// Count -1 makes the formatter render this as a document; the link opens
						// the document page with the encoded search term for highlighting.
						if(parts.length > 2) {// document
							LOGGER.debug("document: " + parts[2] + "(" + parts[1] + ")");
							title = parts[2];
							count = -1;
							src = parts[1];
							link = documentPage + "?event=navigation&docId=" + src + "&showHlNav=true&highlightingTerm=" + encodedParameter;
						}
						else {// simple facet
							LOGGER.debug("facet: " + parts[1] + "(" + countItem.getCount().intValue() + ")");
							title = alias;
							count = countItem.getCount().intValue();
							// The link starts a new search filtered on level1 by the alias, and
							// the facet count is kept for display.
							link = "hitlist.jsf?event=newsearch&alias=" + alias + "&fq=level1:" + alias + "&level1=" + alias + "&search=" + encodedParameter;
						}
						IAutosuggestItem item = new AutosuggestItemImpl(title, link, true, count);
						if(alias != null) {
							List<IAutosuggestItem> items;
							if(!facets.containsKey(alias)) {
								items = new ArrayList<IAutosuggestItem>(Arrays.asList(item));
							}
							else {
								items = facets.get(alias);
							}
							// A further entry is added only for documents, and only while the list
							// has fewer than documentRenderLimit entries besides its first; with
							// limit 2 a list of size 3 stops growing, and facet items for a known
							// alias are dropped.
							if(item.getFacetCount() < 0 && items.size() - 1 < this.documentRenderLimit) {
								items.add(item);
							}
							facets.put(alias, items);
						}
					}
					else {
						LOGGER.debug("invalid format '" + countItem.getName() + "'");
					}
				}
			}
		}
		// Grouped items are appended, all of them, only if fewer than countLimit search-field
		// suggestions exist; HashMap iteration means the order of alias groups is not fixed.
		if(this.items.size() < countLimit) {
			for(Map.Entry<String, List<IAutosuggestItem>> map : facets.entrySet()) {
				for(IAutosuggestItem entry : map.getValue()) {
					this.addAutosuggestItem(entry);
				}
			}
		}
		
		LOGGER.debug(MarkerManager.getMarker("PERFORMANCE"), "items builded in " + (System.currentTimeMillis() - start) + "ms");
		
		LOGGER.debug("__suggestions done");
		return;
	}
	
	/**
	 * A null value passes through as null; UTF-8 is a charset every Java platform must support, so
	 * the checked exception is rethrown unchecked.
	 */
	private static String encodeUrlParameter(String value) {
		if(value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		}
		catch(UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * check that field's "name" is in the facet array
	 * @param name	the name to check
	 * @return true if name in facet array, otherwise false
	 */
	private boolean inFields(String name) {
		// Exact, case-sensitive match against the configured field names.
		for(String field : fields) {
			if(field.equals(name)) {
				return true;
			}
		}
		return false;
	}
	
	public int getRenderLimit() {
		// A non-blank "limit" request parameter overrides the configured limit, with renderLimit
		// passed as the fallback to StringUtil.toInt.
		String param = getParam("limit");
		if(!StringUtil.isNullOrEmpty(param, true )) {
			return StringUtil.toInt(param, this.renderLimit);
		}
		
		return this.renderLimit;
	}
}
