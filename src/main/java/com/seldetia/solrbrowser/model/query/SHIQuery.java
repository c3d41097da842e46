/*
 * Collects the settings of one search request as a mutable bean: main query string, filter and
 * boost query lists, sort clauses, paging, faceting, highlighting, grouping, document transformers
 * and free-form parameters. Every field starts with a default. The set methods for filters, boosts
 * and sort replace the whole collection with one entry, while the add methods append to it.
 * Getters hand back the stored lists, maps and arrays themselves, so a caller that changes them
 * changes the query. toString prints a multi-line summary of part of the settings.
 */
package com.seldetia.solrbrowser.model.query;

import com.seldetia.solrbrowser.model.query.sort.impl.SHISortClause;
import com.seldetia.solrbrowser.model.query.sort.impl.SHISortClauseContainer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class SHIQuery implements Serializable {

	private static final long serialVersionUID = -4076084404572684751L;
	/**
	 * start keeps this value until setStart is called; here it is only stored and printed.
	 */
	public static final int DEFAULT_START_VALUE = -1;
	public static final String DEFAULT_Q_VALUE = "*:*";
	private int start = DEFAULT_START_VALUE;
	private int rows = 10;
	private String q = DEFAULT_Q_VALUE;
	/**
	 * Each filter container becomes one list entry, and the list starts empty rather than null.
	 */
	private List<SHIFilterQueryContainer> fq = new ArrayList<SHIFilterQueryContainer>();
	private List<SHIBoostQueryContainer> bq = new ArrayList<SHIBoostQueryContainer>();
	private SHISortClauseContainer sort = new SHISortClauseContainer();
	/**
	 * This request handler path is read and written through getRequestHandler and
	 * setRequestHandler, not through accessors named after the field.
	 */
	private String qt = "/select";
	private List<String> facetFields = new ArrayList<String>();
	private List<String> facetQueries = new ArrayList<String>();
	private String facetPrefix;
	private boolean highlight;
	/**
	 * These are the markers placed around highlighted text; toString shows them as pre/post, which
	 * for the defaults prints <em>/</em>.
	 */
	private String highlightPre = "<em>";
	private String highlightPost = "</em>";
	private List<String> highlightFields = new ArrayList<String>();
	private int highlightSnippets = 1;
	/**
	 * The default is an empty string, not null.
	 */
	private String idsExcludeQuery = "";
	/**
	 * Unless changed, facets return at most 100 values with a minimum count of 0.
	 */
	private int facetLimit = 100;
	private int facetMinCount = 0;
	/**
	 * Holds extra parameters by name; the HashMap keeps one value per key and no order.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	private String facetSort;
	/**
	 * Stays null until setFields is called; calling setFields with no arguments stores an empty
	 * array instead.
	 */
	private String[] fields;
	// count
	private Map<String, Integer> fieldMinCounts = new HashMap<String, Integer>();
	private String groupField = null;
	// transformers
	private List<IDocTransformerInstruction> docTransformerQueries = new ArrayList<IDocTransformerInstruction>();
	/**
	 * Zero until setFragSize changes it.
	 */
	private int fragSize = 0;
	// facet api
	private List<SHIFacetQuery> facetAPIQueries = new ArrayList<SHIFacetQuery>();
	// facet pivot
	private String[] facetPivotFields = new String[] {};

	public String[] getFacetPivotFields() {
		return facetPivotFields;
	}

	/**
	 * Stores the caller's array itself, so later writes into it change the query.
	 */
	public void setFacetPivotFields(final String[] facetPivot) {
		facetPivotFields = facetPivot;
	}

	public String toString() {
		// Each line starts with a newline, so the text begins with a line break. Params, fields,
		// group field, pivot fields, facet queries, transformers, the exclusion query and frag
		// size are not printed.
		StringBuffer buffer = new StringBuffer();
		buffer.append("\nQuery: " + q);
		buffer.append("\nFilterQuery: " + fq.toString());
		buffer.append("\nBoostQuery: " + bq.toString());
		buffer.append("\nSort: " + sort.toString());

		buffer.append("\nFacetFields: " + facetFields.toString());
		buffer.append("\nFacetPrefix: " + facetPrefix);

		buffer.append("\nHighlight: " + highlight);
		buffer.append("\nHighlightFields: " + highlightFields.toString());
		buffer.append("\nHighlightPre/Post: " + highlightPre + "/" + highlightPost);
		buffer.append("\nHighlightSnippets: " + highlightSnippets);

		buffer.append("\nStart: " + start);
		buffer.append("\nRows: " + rows);
		buffer.append("\nRequestHandler: " + qt);
		buffer.append("\nFacetLimit: " + facetLimit);
		buffer.append("\nFacetMinCount: " + facetMinCount);

		// Prints one line per entry in HashMap order, for example FieldMinCount: cat = 2.
		for (Map.Entry<String, Integer> fieldCount : fieldMinCounts.entrySet()) {
			buffer.append("\nFieldMinCount: " + fieldCount.getKey() + " = " + String.valueOf(fieldCount.getValue()));
		}

		// Prints each facet query as its JSON text, joined by newlines after one label; an empty
		// list prints the label with nothing after it.
		if (facetAPIQueries != null) {
			buffer.append(
					"\nJSON-API-Facet: " + facetAPIQueries.stream().map(SHIFacetQuery::toJSONString).collect(Collectors.joining("\n")));
		}
		return buffer.toString();
	}

	public SHIQuery() {
	}

	/**
	 * Simple query param, without filter
	 * 
	 * @param q
	 */
	public SHIQuery(String q) {
		// Only q changes; every other setting keeps its field default.
		this.q = q;
	}

	/**
	 * filters, use this set to change all current filters
	 * 
	 * @param fqc
	 */
	public void setFq(SHIFilterQueryContainer fqc) {
		// Builds a fresh list rather than clearing the old one, so a list obtained earlier from
		// getFq keeps its old filters.
		fq = new ArrayList<SHIFilterQueryContainer>();
		fq.add(fqc);
	}

	/**
	 * filters, use this add to add additional filters
	 * 
	 * @param fqc
	 */
	public void addFq(SHIFilterQueryContainer fqc) {
		// Creates the list if it is null, then appends; duplicates are kept.
		if (fq == null) {
			fq = new ArrayList<SHIFilterQueryContainer>();
		}
		fq.add(fqc);
	}

	public List<SHIFilterQueryContainer> getFq() {
		return fq;
	}

	/**
	 * boost query, use this set to change all current boost queries
	 * 
	 * @param bqc
	 */
	public void setBq(SHIBoostQueryContainer bqc) {
		// Replaces the list with a new one holding only bqc, just as setFq does for filters.
		bq = new ArrayList<SHIBoostQueryContainer>();
		bq.add(bqc);
	}

	/**
	 * boost query, use this add to add additional boost queries
	 * 
	 * @param bqc
	 */
	public void addBq(SHIBoostQueryContainer bqc) {
		if (bq == null) {
			bq = new ArrayList<SHIBoostQueryContainer>();
		}
		bq.add(bqc);
	}

	/**
	 * @return the bq
	 */
	public List<SHIBoostQueryContainer> getBq() {
		return bq;
	}

	/**
	 * Sort order, use this set to change all current sort clause
	 * 
	 * @param sortClause
	 */
	public void setSort(SHISortClause sortClause) {
		// Starts a new container, so earlier clauses are dropped and a container obtained earlier
		// from getSort is left unchanged.
		sort = new SHISortClauseContainer();
		sort.addSortClauseEntry(sortClause);
	}

	/**
	 * Sort order, use this set to change all current sort clause
	 * 
	 * @param sortClauseContainer
	 */
	public void setSort(SHISortClauseContainer sortClauseContainer) {
		// Stores the given container itself, which may be null; addSortClause then creates a new
		// container.
		sort = sortClauseContainer;
	}

	/**
	 * Sort order, use this add to add additional sort clause
	 * 
	 * @param sortClause
	 */
	public void addSortClause(SHISortClause sortClause) {
		if (sort == null) {
			sort = new SHISortClauseContainer();
		}
		sort.addSortClauseEntry(sortClause);
	}

	public SHISortClauseContainer getSort() {
		return sort;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public String getQ() {
		return q;
	}

	public void setQ(String q) {
		this.q = q;
	}

	public List<String> getFacetFields() {
		return facetFields;
	}

	public void setFacetFields(List<String> facetFields) {
		this.facetFields = facetFields;
	}

	public String getFacetPrefix() {
		return facetPrefix;
	}

	public void setFacetPrefix(String facetPrefix) {
		this.facetPrefix = facetPrefix;
	}

	public boolean isHighlight() {
		return highlight;
	}

	public void setHighlight(boolean highlight) {
		this.highlight = highlight;
	}

	public String getHighlightPre() {
		return highlightPre;
	}

	public void setHighlightPre(String highlightPre) {
		this.highlightPre = highlightPre;
	}

	public String getHighlightPost() {
		return highlightPost;
	}

	public void setHighlightPost(String highlightPost) {
		this.highlightPost = highlightPost;
	}

	public List<String> getHighlightFields() {
		return highlightFields;
	}

	public void setHighlightFields(List<String> highlightFields) {
		this.highlightFields = highlightFields;
	}

	public int getHighlightSnippets() {
		return highlightSnippets;
	}

	public void setHighlightSnippets(int highlightSnippets) {
		this.highlightSnippets = highlightSnippets;
	}

	public String getRequestHandler() {
		return qt;
	}

	public void setRequestHandler(String qt) {
		this.qt = qt;
	}

	public String getIdsExcludeQuery() {
		return idsExcludeQuery;
	}

	public void setIdsExcludeQuery(String idsExcludeQuery) {
		this.idsExcludeQuery = idsExcludeQuery;
	}

	public int getFacetLimit() {
		return facetLimit;
	}

	public void setFacetLimit(int facetLimit) {
		this.facetLimit = facetLimit;
	}

	public int getFacetMinCount() {
		return facetMinCount;
	}

	public void setFacetMinCount(int facetMinCount) {
		this.facetMinCount = facetMinCount;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public void addParam(String key, String value) {
		// Putting an existing key overwrites its earlier value.
		this.params.put(key, value);
	}

	public void removeParam(String key) {
		this.params.remove(key);
	}

	public String getParam(String key) {
		// Returns null for a key that was never added.
		return params.get(key);
	}

	public int getFragSize() {
		return fragSize;
	}

	public void setFragSize(int fragSize) {
		this.fragSize = fragSize;
	}

	@Deprecated
	public String getFacetSort() {
		return facetSort;
	}

	@Deprecated
	public void setFacetSort(String facetSort) {
		this.facetSort = facetSort;
	}

	public String[] getFields() {
		return fields;
	}

	public void setFields(String... fields) {
		this.fields = fields;
	}

	/**
	 * @return the fieldMinCounts
	 */
	public Map<String, Integer> getFieldMinCounts() {
		return fieldMinCounts;
	}

	/**
	 * @param fieldMinCounts
	 *            the fieldMinCounts to set
	 */
	public void setFieldMinCounts(Map<String, Integer> fieldMinCounts) {
		this.fieldMinCounts = fieldMinCounts;
	}

	public void addFieldMinCount(String fieldName, Integer minCount) {
		// Overwrites any earlier minimum for the same field.
		this.fieldMinCounts.put(fieldName, minCount);
	}

	public void removeFieldMinCount(String fieldName) {
		this.fieldMinCounts.remove(fieldName);
	}

	@Deprecated
	public List<String> getFacetQueryList() {
		return facetQueries;
	}

	@Deprecated
	public void setFacetQueryList(List<String> facetQuery) {
		this.facetQueries = facetQuery;
	}

	@Deprecated
	public void addFacetQuery(final String facetQuery) {
		// Appends to whichever list setFacetQueryList last stored.
		this.facetQueries.add(facetQuery);
	}

	/**
	 * @return the groupField
	 */
	public String getGroupField() {
		return groupField;
	}

	/**
	 * @param groupField
	 *            the groupField to set
	 */
	public void setGroupField(String groupField) {
		this.groupField = groupField;
	}

	/**
	 * 
	 * return list of facetAPI queries.
	 * 
	 * @return <code>List<SHIFacetQuery></code> the facetAPIQueries
	 */
	public List<SHIFacetQuery> getFacetAPIQueries() {
		return facetAPIQueries;
	}

	/**
	 * 
	 * add a JSON Facet API query
	 * 
	 * @param facetQuery
	 *            the facet query
	 */
	public void addFacetAPIQuery(SHIFacetQuery facetQuery) {
		// This list has no setter, so entries come only through this method or through the list
		// returned by getFacetAPIQueries.
		this.facetAPIQueries.add(facetQuery);
	}

	/**
	 * 
	 * return list of document transformers.
	 * 
	 * @return <code>List<IDocTransformerInstruction></code> the docTransformerQueries
	 */
	public List<IDocTransformerInstruction> getDocTransformerQueries() {
		return docTransformerQueries;
	}

	/**
	 * 
	 * set the list of document transformer queries
	 * 
	 * @param docTransformerQueries
	 */
	public void setDocTransformerQueries(List<IDocTransformerInstruction> docTransformerQueries) {
		this.docTransformerQueries = docTransformerQueries;
	}

}
