/*
 * Produces autosuggest values and saves category values for one Solr document, looked up by id
 * and, when that finds nothing, by src, with both queries restricted by the user filter query.
 * getSuggestions reads that document's configured fields and keeps the values that start with the
 * typed term. The document id must be set through setDocId before getSuggestions runs. save takes
 * its own id, copies every field of the matched document, overlays the non-empty category values
 * and writes the result to the FTS server with a commit.
 */
package com.seldetia.solrbrowser.control.category.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.IDocumentController;
import com.seldetia.solrbrowser.control.autosuggest.impl.SHIAutosuggestController;
import com.seldetia.solrbrowser.control.search.querybuilder.IExtendedSearchParameterHelper;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;
import com.seldetia.solrbrowser.view.CategoryAutosuggestBB;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.SolrInputField;

public class CategoryAutosuggestController extends SHIAutosuggestController {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(CategoryAutosuggestBB.class);

	/**
	 * Id used by getSuggestions; because it goes through String.valueOf, an unset id is queried as
	 * the text null.
	 */
	private String docId;

	/**
	 * Only stored and returned here; nothing in this class reads it for its own logic.
	 */
	private boolean renderCategoryAutosuggest;

	@Override
	public List<String> getSuggestions(String parameter, final String autosuggestPrefix) {
		final SHIAutosuggestController.AutosuggestItem item = new SHIAutosuggestController.AutosuggestItem(getConfiguration(), parameter);

		// The request value for the parameter acts as a case-sensitive prefix filter on the field
		// values.
		String searchTerm = getParam(item.getParameterName());
		LOGGER.info("Searching for searchterm " + searchTerm);
		item.setQuery(getParam(item.getParameterName()));
		SolrDocument doc = null;

		// Escaping lets the id sit inside the quoted phrase query without breaking it on
		// backslashes or quotes.
		final String queryId = escapePhraseValue(String.valueOf(docId));
		SolrQuery solrQuery = new SolrQuery();
		solrQuery.setQuery("id:\"" + queryId + "\"");
		solrQuery.setFilterQueries(getUserFilterQueryDocument());
		QueryResponse response = null;
		try {
			response = getSolrServer().query(solrQuery);
		} catch (Exception e) {
			e.printStackTrace();
			// A failed id query yields an empty list instead of propagating the exception.
			return new ArrayList<>();
		}
		SolrDocumentList results = response.getResults();
		// The id lookup is restricted by the user filter query. When it finds nothing, the src
		// field is searched instead, restricted by the same filter.
		if (results.isEmpty()) {
			solrQuery = new SolrQuery();
			solrQuery.setQuery("src:\"" + queryId + "\"");
			solrQuery.setFilterQueries(getUserFilterQueryDocument());
			try {
				response = getSolrServer().query(solrQuery);
			} catch (Exception e) {
				e.printStackTrace();
			}
			results = response.getResults();
		}

		if (!results.isEmpty()) {
			doc = results.get(0);
		}

		List<String> suggestions = new ArrayList<>();
		if (doc != null) {
			List<String> configuredParameters = new ArrayList<>();
			// The property holds a comma-separated field list; each entry is trimmed before it is
			// compared, so "title, author" still matches parameter "author".
			if (modelFacade.getConfiguration().getString("com.seldetia.solrbrowser.control.categoryautosuggest.fields") != null) {
				configuredParameters = Arrays.asList(modelFacade.getConfiguration().getString("com.seldetia.solrbrowser.control.categoryautosuggest.fields").split(","));
			}

			for (String configParam : configuredParameters) {
				if (configParam.trim().equals(parameter)) {
					// A multivalued field prints as "[a, b]", and stripping the brackets leaves
					// "a, b"; a missing field prints as "null", which is turned into an empty
					// string.
					String value = String.valueOf(doc.getFieldValue(configParam.trim())).replace("[", "").replace("]", "");
					if (value.equals("null")) {
						value = "";
					}

					// For example, "red, green, blue" with term "g" yields "green"; with an empty
					// term, only the first element, "red", is suggested.
					if (value != null && value.contains(",")) {
						String[] split = value.split(",");
						if (split != null && StringUtils.isNotEmpty(searchTerm)) {
							for (String element : split) {
								if (element.trim().startsWith(searchTerm)) {
									suggestions.add(element.trim());
								}
							}
						} else {
							if (split != null && StringUtils.isEmpty(searchTerm)) {
								suggestions.add(split[0].trim());
							}
						}
					} else {
						if (StringUtils.isNotEmpty(value)) {
							if (StringUtils.isNotEmpty(searchTerm)) {
								if (value.startsWith(searchTerm)) {
									suggestions.add(value);
								}
							} else {
								suggestions.add(value);
							}
						}
					}
				}
			}

			// A limit of zero or less means no limit; with a limit of 3 and 5 matches, only the
			// first 3 are returned.
			final int maxSuggests = super.getMaximumNumberOfSuggests(parameter);
			final int totalSuggests = suggestions.size();

			if (maxSuggests > 0 && maxSuggests < totalSuggests) {
				suggestions = suggestions.subList(0, maxSuggests);
			}
		}

		return suggestions;

	}

	/**
	 * Has no effect; the helper is not kept.
	 */
	public void setParameterHelper(IExtendedSearchParameterHelper parameterHelper) {

	}

	public void save(Map<String, String> savedCategories, String docId) throws IOException, SolrServerException {

		if (StringUtils.isEmpty(docId)) {
			LOGGER.warn("Docid was null or empty! Aborting save.");
			return;
		}

		// Doubles lone backslashes only when no doubled one exists: a\b becomes a\\b, and the next
		// step turns it back into a\b before escaping. The doubled form is what appears in the log
		// messages.
		if (!docId.contains("\\\\") && docId.contains("\\")) {
			docId = docId.replace("\\", "\\\\");
		}

		final String queryId = escapePhraseValue(docId.replace("\\\\", "\\"));
		SolrQuery solrQuery = new SolrQuery();
		solrQuery.setQuery("id:\"" + queryId + "\"");
		// As in the suggestion lookup, the id query here is also restricted by the user filter.
		solrQuery.setFilterQueries(getUserFilterQueryDocument());
		// Unlike getSuggestions, query exceptions here propagate to the caller.
		QueryResponse response = getSolrServer().query(solrQuery);
		SolrDocumentList results = response.getResults();
		if (results.isEmpty()) {
			solrQuery = new SolrQuery();
			solrQuery.setQuery("src:\"" + queryId + "\"");
			solrQuery.setFilterQueries(getUserFilterQueryDocument());
			response = getSolrServer().query(solrQuery);
			results = response.getResults();
		}

		if (!results.isEmpty()) {
			SolrDocument item = results.get(0);

			if (item != null) {
				SolrInputDocument document = createSolrInputDocument(savedCategories, item);
				if (document != null) {
					Collection<SolrInputDocument> docs = new ArrayList<>();
					docs.add(document);
					if (save(docs)) {
						LOGGER.info("Done saving the categories.");
					} else {
						LOGGER.error("Could not save categories for docid " + docId);
					}
				}
			}
		} else {
			// Reached when neither the id query nor the src query matched.
			LOGGER.error("Field map of document " + docId + " was null!");
		}
	}

	/**
	 * Backslashes are escaped before quotes so the backslash added for a quote is not doubled
	 * again: a"b becomes a\"b.
	 */
	private static String escapePhraseValue(String value) {
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * A null or empty collection returns true without contacting the server. Add is followed by
	 * commit so the change becomes visible, and any exception from either step returns false.
	 */
	private boolean save(Collection<SolrInputDocument> docs) {
		if (docs != null && !docs.isEmpty()) {
			try {
				// Writes go to the FTS server, while both lookups use the default server.
				getSolrServer(DataAccessTypes.FTS).add(docs);
				getSolrServer(DataAccessTypes.FTS).commit();
			} catch (Exception e) {
				LOGGER.error("Exception occurred saving the document", e);
				e.printStackTrace();
				return false;
			}
		}

		return true;
	}

	/**
	 * Every stored field of the found document is copied so that the written document keeps them
	 * alongside the categories. Each category then replaces its field through setField, except
	 * null or empty values, which leave the existing field untouched.
	 */
	private SolrInputDocument createSolrInputDocument(Map<String, String> savedCategories, SolrDocument item) {
		SolrInputDocument document = null;
		if (item != null) {
			document = new SolrInputDocument();
			Iterator<String> iterator = item.getFieldValuesMap().keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				Object value = item.getFieldValue(key);
				SolrInputField field = new SolrInputField(key);
				field.setValue(value);
				document.put(key, field);
			}

			Iterator<String> categoryIterator = savedCategories.keySet().iterator();
			while (categoryIterator.hasNext()) {
				String categoryKey = categoryIterator.next();
				String categoryValue = savedCategories.get(categoryKey);

				if (StringUtils.isNotEmpty(categoryValue)) {
					document.setField(categoryKey, categoryValue);
				}
			}
		}
		return document;
	}

	/**
	 * Only logs a warning; the controller is neither stored nor used.
	 */
	public void setDocController(IDocumentController docController) {
		LOGGER.warn("setDocController no longer needed. please remove injection!");
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public String getDocId() {
		return docId;
	}

	public boolean isRenderCategoryAutosuggest() {
		return renderCategoryAutosuggest;
	}

	public void setRenderCategoryAutosuggest(boolean renderCategoryAutosuggest) {
		this.renderCategoryAutosuggest = renderCategoryAutosuggest;
	}

}
