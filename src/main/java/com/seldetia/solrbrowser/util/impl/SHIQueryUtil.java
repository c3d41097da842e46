/*
 * Builds up SHIQuery objects step by step. It sets or appends filter queries wrapped in
 * SHIFilterQueryContainer, adds sort clauses parsed from "field order" strings, and adds facet
 * fields. Setting a filter replaces the existing filter and resets the main query to match all
 * documents; adding only appends.
 */
package com.seldetia.solrbrowser.util.impl;

import com.seldetia.solrbrowser.model.query.SHIFacetQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryType;
import com.seldetia.solrbrowser.model.query.sort.impl.SHISortClause;

import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

public class SHIQueryUtil {

	private SHIQueryUtil() {

	}

	public static void setFilterQuery(SHIQuery shiQuery, String filterQuery) {
		// Replaces any existing filter, and setFilterQueryContainer also sets q to "*:*", so the
		// filter alone restricts the results.
		setFilterQueryContainer(shiQuery, new SHIFilterQueryContainer(new SHIFilterQuery(filterQuery)));
	}

	public static void addFilterQuery(SHIQuery shiQuery, String filterQuery) {
		shiQuery.addFq(new SHIFilterQueryContainer(new SHIFilterQuery(filterQuery)));
	}

	public static void addFilterQuerys(SHIQuery shiQuery, List<String> filterQuerys, SHIQueryType.QueryOperator operator) {
		// All strings go into one container joined by the given operator, and it is added as a
		// single fq even when the list is empty.
		final SHIFilterQueryContainer filterContainer = new SHIFilterQueryContainer();
		filterContainer.setOperator(operator);

		for (String query : filterQuerys) {
			SHIFilterQuery filter = new SHIFilterQuery(query);
			filterContainer.addFilterQueryEntry(filter);
		}
		shiQuery.addFq(filterContainer);
	}

	public static void setFilterQueryContainer(SHIQuery shiQuery, SHIFilterQueryContainer filterQueryContainer) {
		shiQuery.setQ("*:*");
		shiQuery.setFq(filterQueryContainer);
	}

	public static void setMultiCriteriaSort(SHIQuery shiQuery, List<String> sortOrder) {
		for (String sortEntry : sortOrder) {
			// "price desc" gives field "price" with order "desc", while "name" alone defaults to
			// "asc". Only the first two space-separated parts are used.
			final String[] sortEntryParts = sortEntry.trim().split(" ");
			final String order = sortEntryParts.length > 1 ? sortEntryParts[1] : "asc";

			final SHISortClause sortClause = new SHISortClause();
			sortClause.setSortField(sortEntryParts[0]);
			sortClause.setSortOrder(order);

			shiQuery.addSortClause(sortClause);
		}
	}

	public static void addFacetField(SHIQuery query, String facetField) {
		List<String> facetFields = query.getFacetFields();
		// A null list is replaced by a new one; otherwise the existing list is appended in place
		// and then set back.
		if (facetFields == null) {
			facetFields = new LinkedList<String>();
		}
		facetFields.add(facetField);
		query.setFacetFields(facetFields);
	}

	public static List<SHIFacetQuery> createSHIFacetQueries(List<String> facetFields) {
		// Null input gives null. Each field becomes a facet query whose two constructor arguments
		// are both the field name.
		if (facetFields != null) {
			return facetFields.stream().map(SHIQueryUtil::createSHIFacetQuery).collect(Collectors.toList());
		}
		return null;
	}

	public static SHIFacetQuery createSHIFacetQuery(String facetField) {
		return new SHIFacetQuery(facetField, facetField);
	}

}
