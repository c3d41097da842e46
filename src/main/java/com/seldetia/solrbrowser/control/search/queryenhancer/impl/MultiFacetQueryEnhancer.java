/*
 * Sets the configured multiFacet fields as the query's facet fields. It also adds one
 * AND-connected filter container with a filter for each field, whose value is read from request
 * parameter fqPrefix + "_" + field.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryType;

import java.util.ArrayList;
import java.util.List;

/**
 * This Enhancer allows the user to search with SolR MultiFacets.
 * The facet fields are set with multiFacet; the filter value of each field
 * is read from the request parameter fqPrefix + "_" + field.
 */
public class MultiFacetQueryEnhancer extends Controller implements ISHIQueryEnhancer {

	private String name = "FacetQueryEnhancer";
	/**
	 * With this empty default the parameter names take the form "_type".
	 */
	private String fqPrefix = "";
	private List<String> multiFacet = new ArrayList<String>();
	
	final String SEPARATOR = "%20OR%20";

	public MultiFacetQueryEnhancer() {
	}

	public MultiFacetQueryEnhancer(String name) {
		this.name = name;
	}
	
	public void enhance(SHIQuery query) {

		if (multiFacet.isEmpty()) {
			// With no configured fields the query gets a new empty facet-field list rather than
			// the configured list object.
			List<String> facetField = new ArrayList<String>();
			query.setFacetFields(facetField);
		} else {
			query.setFacetFields(multiFacet);
		}

		SHIFilterQueryContainer newContainer = new SHIFilterQueryContainer();
		newContainer.setOperator(SHIQueryType.QueryOperator.AND);

		List<String> facetParams = new ArrayList<String>();

		// facetParams is built index-aligned with multiFacet; with fqPrefix "mf" and field "type"
		// the parameter read is mf_type.
		for (String field : multiFacet) {
			facetParams.add(getParam(fqPrefix + "_" + field));
		}
		
		for (int i = 0; i < multiFacet.size(); i++) {
			SHIFilterQuery filterQuery = new SHIFilterQuery(multiFacet.get(i), facetParams.get(i));
			// Fields whose filter value comes back null are left out of the container.
			if (filterQuery.getFqValue() != null)
				newContainer.addFilterQueryEntry(filterQuery);
		}
		// The container is added even when it holds no entries.
		query.addFq(newContainer);
	}

	public String getFqPrefix() {
		return fqPrefix;
	}

	public void setFqPrefix(String fqPrefix) {
		this.fqPrefix = fqPrefix;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getMultiFacet() {
		return multiFacet;
	}

	public void setMultiFacet(List<String> multiFacet) {
		this.multiFacet = multiFacet;
	}

}
