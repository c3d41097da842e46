/*
 * Works out whether the document-version view should be shown for the current document, and
 * queries the search index for all documents whose alias chain points to a given alias. It uses
 * those hits to list version titles, raw hits, title/source pairs, or the body of one chosen
 * version. isRendered compares the current document's category meta with two configured category
 * lists. The query methods escape the alias, build a filter query on the alias field and run it
 * through searchController. Every configuration key is built from propertyPrefix, so init must
 * have normalised it first; isRendered and showVersions call init themselves when the prefix is
 * still null.
 */
package com.seldetia.solrbrowser.control.impl;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurable;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.cache.impl.SHICacheManager;
import com.seldetia.solrbrowser.control.document.IDocumentVersionController;
import com.seldetia.solrbrowser.control.resource.IResourceController3;
import com.seldetia.solrbrowser.control.resource.ResourceControllerData;
import com.seldetia.solrbrowser.model.query.SHIHitItem;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.util.impl.SHIQueryUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.view.documentversion.VersionObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

public class DocumentVersionController extends Controller
		implements IDocumentVersionController, IConfigurable {

	private IResourceController3 resourceController;
	public static final String PROPERTY_FIELD_VERSION_TITLE = "VERSION_TITLE";
	public static final String PROPERTY_FIELD_CATEGORY = "CATEGORY";
	public static final String PROPERTY_FIELD_SRC = "SRC";

	private static final String versionIdentifierField = "grouppara";

	private boolean rendered;

	/**
	 * Used in the filter query of most methods; getAllDocVersionObjectsByAlias(alias,
	 * versionTitle) filters on the field returned by getAliasField instead.
	 */
	protected String aliasField = "aliasChain"; // default needs to be an array
												// String Field
	private String aliasStringField = "aliasChainString"; // fallback, if one
															// needs a String

	private enum ValidationMode {
		/**
		 * Chosen when only the valid-categories list has entries, BLACKLIST when only the invalid
		 * list has entries, COMBINED otherwise.
		 */
		WHITELIST,
		BLACKLIST,
		COMBINED
	}

	/**
	 * @return the resourcecontroller
	 */
	public IResourceController3 getResourceController() {
		return resourceController;
	}

	/**
	 * @param resourceController the resourceController to set
	 */
	public void setResourceController(
			IResourceController3 resourceController) {
		this.resourceController = resourceController;
	}

	/**
	 * Ensures the prefix ends with a dot so keys concatenate cleanly: null becomes the class name
	 * plus ".", and "docversion" becomes "docversion.", giving keys such as "docversion.CATEGORY".
	 */
	@PostConstruct
	public void init() {
		if (propertyPrefix == null) {
			propertyPrefix = this.getClass().getName() + ".";
		} else if (!propertyPrefix.endsWith(".")) {
			propertyPrefix = propertyPrefix + ".";
		}
	}

	/**
	 * The result is also stored in the rendered field, which the handle methods write and
	 * handleCombined reads back.
	 */
	@Override
	public boolean isRendered() {

		if (propertyPrefix == null) {
			init();
		}

		String categoryField = getConfiguration().getString(
				propertyPrefix + PROPERTY_FIELD_CATEGORY, "category");
		// Reset on each call so an earlier result cannot leak into this one.
		rendered = false;
		String category = null;

		if (resourceController == null) {
			rendered = false;
			return rendered;
		}

		Map<String, String> metas = resourceController.getCurrentMetas();
		// When there are no metas the switch is skipped and the method returns the false set
		// above.
		if (metas != null) {
			category = metas.get(categoryField);
			if (category == null) {
				rendered = false;
				return rendered;
			}

			List<String> categoriesWithVersions = getConfiguration()
					.getListEntry(propertyPrefix,
							PropertieEntry.DOCUMENT_VERSION_VALID_CATEGORIES);
			List<String> categoriesWithoutVersions = getConfiguration()
					.getListEntry(propertyPrefix,
							PropertieEntry.DOCUMENT_VERSION_INVALID_CATEGORIES);

			// Example: with valid list [manual] and an empty invalid list the mode is WHITELIST,
			// so category "Manual" renders and "memo" does not.
			ValidationMode mode = determineValidationMode(categoriesWithVersions, categoriesWithoutVersions);
			switch (mode) {
				case WHITELIST:
					handleWhitelist(category, categoriesWithVersions);
					break;
				case BLACKLIST:
					handleBlacklist(category, categoriesWithoutVersions);
					break;
				case COMBINED:
					handleCombined(category, categoriesWithVersions, categoriesWithoutVersions);
					break;
			}
		}
		return rendered;
	}

	/**
	 * Matching ignores case, so "Manual" matches a configured "manual"; an empty list never
	 * matches and yields false.
	 */
	private void handleWhitelist(String category, List<String> categoriesWithVersions) {
		if (categoriesWithVersions.stream()
			.anyMatch(category::equalsIgnoreCase)) {
			rendered = true;
		} else {
			rendered = false;
		}
	}

	/**
	 * Inverse of handleWhitelist: a case-insensitive match hides the view, and no match or an
	 * empty list shows it.
	 */
	private void handleBlacklist(String category, List<String> categoriesWithoutVersions) {
		if (categoriesWithoutVersions.stream()
			.anyMatch(category::equalsIgnoreCase)) {
			rendered = false;
		} else {
			rendered = true;
		}
	}

	/**
	 * A category that is in neither list falls through to the blacklist and is shown. With valid
	 * [a] and invalid [b], category "a" is true, "c" is true and "b" is false. When both lists are
	 * empty the blacklist step makes every category render.
	 */
	private void handleCombined(String category, List<String> categoriesWithVersions, List<String> categoriesWithoutVersions) {
		// If both lists are present, check whitelist first
		handleWhitelist(category, categoriesWithVersions);

		// Only check blacklist if not found in whitelist
		if (!rendered) {
			handleBlacklist(category, categoriesWithoutVersions);
		}
	}

	/**
	 * Table: valid empty and invalid non-empty gives BLACKLIST; valid non-empty and invalid empty
	 * gives WHITELIST; both empty or both non-empty gives COMBINED.
	 */
	private ValidationMode determineValidationMode(List<String> categoriesWithVersions, List<String> categoriesWithoutVersions) {
		if (categoriesWithVersions.isEmpty()) {
			if (!categoriesWithoutVersions.isEmpty()) {
				// Only blacklist exists
				return ValidationMode.BLACKLIST;
			}
		} else if (categoriesWithoutVersions.isEmpty()) {
			// Only whitelist exists
			return ValidationMode.WHITELIST;
		}
		
		// Both lists exist or both are empty
		return ValidationMode.COMBINED;
	}

	/**
	 * Reads the alias from the request parameter and returns the version titles of matching
	 * documents in index order, skipping null or empty titles.
	 */
	@Override
	public List<String> showVersions() {
		List<String> version = new ArrayList<>();
		String aliasValue = getParam("alias");

		if (propertyPrefix == null) {
			init();
		}
		String src = getConfiguration().getString(
				propertyPrefix + PROPERTY_FIELD_SRC, "src");
		String versionTitle = getConfiguration().getString(
				propertyPrefix + PROPERTY_FIELD_VERSION_TITLE, "versiontitle");

		SHIQuery shiQuery = new SHIQuery();
		String escapedAlias = escapeQueryValue(aliasValue);
		SHIQueryUtil.setFilterQuery(shiQuery, aliasField + ":*/" + escapedAlias + " OR " + aliasField + ":" + escapedAlias);
		shiQuery.setFields(versionTitle, src);
		SHIQueryResults response = new SHIQueryResults();
		response = searchController.searchWithoutSave(shiQuery);
		for (SHIHitItem hit : response.getHits()) {
			String fieldValue = (String) hit.getFieldValue(versionTitle);
			if (fieldValue != null && !"".equals(fieldValue)) {
				version.add(fieldValue);
			}
		}
		return version;
	}

	@Override
	public void setPropertyPrefix(String propertyPrefix) {
		this.propertyPrefix = propertyPrefix;
	}

	/**
	 * Unlike the title methods, this returns the full hits, sorted by the configured
	 * multi-criteria order; a null or empty alias gives an empty list without querying.
	 */
	@Override
	public List<SHIHitItem> getAllDocVersionsByAlias(String alias) {
		if (alias == null || "".equals(alias)) {
			return new LinkedList<>();
		}
		List<String> sortOrder = getConfiguration().getListEntry(this.propertyPrefix, PropertieEntry.DOCUMENT_VERSION_SORT);
		SHIQuery shiQuery = new SHIQuery();
		String escapedAlias = escapeQueryValue(alias);
		SHIQueryUtil.setFilterQuery(shiQuery, aliasField + ":*/" + escapedAlias + " OR " + aliasField + ":" + escapedAlias);
		SHIQueryUtil.setMultiCriteriaSort(shiQuery, sortOrder);
		SHIQueryResults response = new SHIQueryResults();
		response = searchController.searchWithoutSave(shiQuery);
		return response.getHits();
	}

	@Override
	public List<String> getAllDocVersionTitles() {
		String alias = getParam("alias");
		return getAllDocVersionTitlesByAlias(alias);
	}

	/**
	 * Only documents with a non-empty title field pass the range filter ['' TO *]. At most 1000
	 * rows are fetched, and the first value of the title field of each hit is kept in sort order.
	 */
	public List<String> getAllDocVersionTitlesByAlias(String alias) {
		if (alias == null || "".equals(alias)) {
			return new LinkedList<>();
		}
		List<String> sortOrder = getConfiguration().getListEntry(propertyPrefix, PropertieEntry.DOCUMENT_VERSION_SORT);
		String versionTitle = getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.DOCUMENT_VERSION_TITLE_FIELD);
		SHIQuery shiQuery = new SHIQuery();
		String escapedAlias = escapeQueryValue(alias);
		SHIQueryUtil.setFilterQuery(shiQuery, "(" + aliasField + ":*/" + escapedAlias + " OR " + aliasField + ":" + escapedAlias + ") AND (" + versionTitle + ":['' TO *])");
		SHIQueryUtil.setMultiCriteriaSort(shiQuery, sortOrder);
		shiQuery.setFields(versionTitle);
		shiQuery.setRows(1000);
		SHIQueryResults response = new SHIQueryResults();
		response = searchController.searchWithoutSave(shiQuery);
		LinkedList<String> versionList = new LinkedList<>();
		
		for (SHIHitItem hit : response.getHits()) {
			versionList.add((String) hit.getFirstValue(versionTitle));
		}
		return versionList;
	}

	/**
	 * Looks up the configured title field name and delegates to the three-argument overload.
	 */
	@Override
	public String getDocVersionBody(String alias, String versionTitle) {
		String versionTitleField = getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.DOCUMENT_VERSION_TITLE_FIELD);
		return getDocVersionBody(alias, versionTitle, versionTitleField);
	}

	/**
	 * The title value is escaped and quoted, so it must match the field value as a phrase.
	 */
	@Override
	public String getDocVersionBody(String alias, String versionTitle, String versionTitleField) {
		if (alias == null || "".equals(alias)) {
			return "";
		}
		SHIQuery shiQuery = new SHIQuery();
		String escapedAlias = escapeQueryValue(alias);
		SHIQueryUtil.setFilterQuery(shiQuery, "(" + aliasField + ":*/" + escapedAlias + " OR " + aliasField + ":" + escapedAlias + ") AND " + versionTitleField + ":\"" + escapeQueryValue(versionTitle) + "\"");
		shiQuery.setFields("id", "src");
		SHIQueryResults response = new SHIQueryResults();
		response = searchController.searchWithoutSave(shiQuery);
		// Zero hits or several hits for the same alias and title both yield an empty body instead
		// of a guessed document.
		if (response.getHits().size() != 1) {
			return "";
		}
		ResourceControllerData resourceData = ResourceControllerData.generateResourceData((String) response.getHits().get(0).getFirstValue("src"), alias, true, true);
		// Marks the resource request as a version lookup before the resource controller renders
		// it.
		resourceData.getParams().put("docVersion", new String[]{"true"});
		return resourceController.getDocumentString(resourceData);
	}

	@Override
	public List<VersionObject> getAllDocVersionObjects() {
		String alias = getParam("alias");
		return getAllDocVersionObjectsByAlias(alias);
	}

	@Override
	public List<VersionObject> getAllDocVersionObjectsByAlias(String alias) {
		String versionTitle = getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.DOCUMENT_VERSION_TITLE_FIELD);
		return getAllDocVersionObjectsByAlias(alias, versionTitle);
	}

	/**
	 * Results are cached per alias when caching is enabled for this controller and key; a cached
	 * null entry is treated as a miss and the query runs again.
	 */
	@Override
	public List<VersionObject> getAllDocVersionObjectsByAlias(String alias, String versionTitle) {
		if (alias == null || "".equals(alias)) {
			return new LinkedList<>();
		}

		String cacheKey = "getAllDocVersionObjectsByAlias";
		Map<String, List<VersionObject>> cache = null;
		if (SHICacheManager.isCacheEnable(this, cacheKey)) {
			cache = SHICacheManager.getCache(this, cacheKey);
			if (cache.containsKey(alias)) {
				final List<VersionObject> cached = cache.get(alias);
				if (cached != null) {
					return cached;
				}
			}
		}

		List<String> sortOrder = getConfiguration().getListEntry(propertyPrefix, PropertieEntry.DOCUMENT_VERSION_SORT);
		SHIQuery shiQuery = new SHIQuery();
		String escapedAlias = escapeQueryValue(alias);
		SHIQueryUtil.setFilterQuery(shiQuery, "(" + this.getAliasField() + ":*/" + escapedAlias + " OR " + this.getAliasField() + ":" + escapedAlias + ") AND (" + versionTitle + ":['' TO *])");
		SHIQueryUtil.setMultiCriteriaSort(shiQuery, sortOrder);
		shiQuery.setFields(versionTitle, "src");
		shiQuery.setRows(1000);
		SHIQueryResults response = new SHIQueryResults();
		response = searchController.searchWithoutSave(shiQuery);
		// A null response returns an empty list and leaves the cache untouched, so the next call
		// queries again.
		if (response == null) {
			return Collections.emptyList();
		}

		List<VersionObject> versionObjectList = new LinkedList<VersionObject>();
		for (SHIHitItem hit : response.getHits()) {
			VersionObject obj = new VersionObject();
			obj.setVersionTitle((String) hit.getFirstValue(versionTitle));
			obj.setDocId((String) hit.getFirstValue("src"));
			versionObjectList.add(obj);
		}
		// cache is non-null only when caching was enabled above, so the freshly built list is
		// stored under the alias.
		if (cache != null) {
			cache.put(alias, versionObjectList);
		}
		return versionObjectList;
	}

	/**
	 * Reads the meta named by the VERSIONFLAG key (default "hasMoreDocs") and parses it with
	 * StringUtil.getBoolean, falling back to false.
	 */
	@Override
	public boolean hasVersions() {
		String metaKey = getConfiguration()
				.getString(propertyPrefix + "VERSIONFLAG", "hasMoreDocs");
		String hasMoreDocs = resourceController.getMeta(metaKey);
		return StringUtil.getBoolean(hasMoreDocs, false);
	}

	@Override
	public String getDocumentTypePrefix() {
		return null;
	}

	protected String getAliasField() {
		return aliasStringField;
	}

	/**
	 * Puts a backslash before each query-syntax character and each whitespace character so the
	 * value is matched literally; "a/b c" becomes "a\/b\ c". A null input returns null.
	 */
	private static String escapeQueryValue(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			if ("\\+-!():^[]\"{}~*?|&;/".indexOf(c) >= 0 || Character.isWhitespace(c)) {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}
	
}
