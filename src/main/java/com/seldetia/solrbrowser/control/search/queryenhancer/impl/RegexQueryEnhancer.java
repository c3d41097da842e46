/*
 * Strips the "§" sign from the query text, from the value of every filter query in each container
 * at any nesting depth, and from the facet prefix; only the query text is trimmed afterwards.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.ISHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;

import org.apache.commons.lang.StringUtils;

/**
 * This Enhancer uses a regex to remove all paragraphs (§) from Query
 * 
 * 
 */
public class RegexQueryEnhancer extends Controller implements ISHIQueryEnhancer {

	private String name = "RegexQueryEnhancer";
	public static final String PARAGRAPH = "§";

	public RegexQueryEnhancer() {
	}

	public RegexQueryEnhancer(String name) {
		this.name = name;
	}

	/**
	 * Alternatives are tried left to right at each position, so a sign with a neighbouring space
	 * or underscore loses that neighbour too: in "BGB § 433" the alternative " §" matches first,
	 * giving "BGB 433", while a run such as "§§" is removed whole by "§+".
	 */
	private String regex = "§_|§_|_§|\\ §|§\\ |^§+|^§|§+|§";

	@Override
	public void enhance(SHIQuery query) {

		// q
		if (StringUtils.isNotEmpty(query.getQ())) {
			String modQuery = query.getQ().replaceAll(this.regex, "");
			query.setQ(modQuery.trim());
		}

		// filterqueries
		for (SHIFilterQueryContainer container : query.getFq()) {
			this.iterateOverFqs(container);
		}

		// facetPrefix
		if (StringUtils.isNotEmpty(query.getFacetPrefix())) {
			query.setFacetPrefix(query.getFacetPrefix().replaceAll(regex, ""));
		}

	}

	private void iterateOverFqs(SHIFilterQueryContainer container) {
		for (ISHIFilterQuery fqQuery : container.getFilterQueryEntries()) {

			if (fqQuery instanceof SHIFilterQuery) {
				if (fqQuery != null && ((SHIFilterQuery) fqQuery).getFqValue() != null) {
					((SHIFilterQuery) fqQuery).setFqValue(((SHIFilterQuery) fqQuery).getFqValue().replaceAll(regex, ""));
				}
			} else if (fqQuery instanceof SHIFilterQueryContainer) {
				// Nested containers are walked recursively; entries of any other type are left
				// unchanged.
				this.iterateOverFqs((SHIFilterQueryContainer) fqQuery);
			}
		}
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public void setName(String name) {
		this.name = name;

	}

}
