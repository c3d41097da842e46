/*
 * Describes one Solr JSON facet (type, field, limit, optional prefix, query and domain settings,
 * and nested sub facets) and renders it as a JSON string. toJSONString builds a JSONObject and
 * puts a quoted placeholder for each sub facet. It then serialises the object and swaps each
 * placeholder for that sub facet's own recursively rendered JSON. Domain values live in one
 * JSONObject that the domain setters and getters share with the renderer.
 */
package com.seldetia.solrbrowser.model.query;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SHIFacetQuery {
	
	/**
	 * JSON key names written into the facet object; the nested class holds the keys used inside
	 * the domain object.
	 */
	private static final class FacetQueryKeys {
		private static final String TYPE = "type";
		private static final String FIELD = "field";
		private static final String LIMIT = "limit";
		private static final String SUBFACET = "facet";
		private static final String PREFIX = "prefix";
		private static final String EXCLUDE_TAGS = "excludeTags";
		private static final String QUERY = "q";
		private static final String DOMAIN = "domain";
		
		private static final class DomainKeys {
			private static final String FILTER = "filter";
			private static final String EXCLUDE = "excludeTags";
		}
	}

	private static final ISHILogger logger = ShiLoggerFactory.getLogger(SHIFacetQuery.class);

	private String facetName = null;
	/**
	 * -1 is written unchanged into the "limit" key when no limit is set.
	 */
	private int limit = -1;
	private String fieldname = null;
	private FacetType type = FacetType.TERMS;
	private String prefix = null;
	private String query = null;
	/**
	 * Emitted under "domain" only once at least one domain key has been set.
	 */
	private JSONObject domain = new JSONObject();
	private List<SHIFacetQuery> subFacets = new ArrayList<SHIFacetQuery>();
	private List<String> excludedTags = new ArrayList<String>();

	/**
	 * The facet name defaults to the field name, so new SHIFacetQuery("author") is named and
	 * faceted on "author".
	 */
	public SHIFacetQuery(String fieldname) {
		this(fieldname, fieldname);
	}

	public SHIFacetQuery(String facetName, String fieldname) {
		this.facetName = facetName;
		this.fieldname = fieldname;
	}

	public String toJSONString() {
		try {
			JSONObject configJson = new JSONObject();
			// FacetType names are lowercased, so TERMS is written as "terms".
			configJson.put(FacetQueryKeys.TYPE, this.type.toString().toLowerCase());
			configJson.put(FacetQueryKeys.FIELD, this.fieldname);
			configJson.put(FacetQueryKeys.LIMIT, limit);

			if (this.prefix != null) {
				configJson.put(FacetQueryKeys.PREFIX, this.prefix);
			}

			if (this.query != null) {
				configJson.put(FacetQueryKeys.QUERY, this.query);
			}
			if (CollectionUtils.isNotEmpty(this.subFacets)) {
				JSONObject subFacetPlaceholder = new JSONObject();
				for (SHIFacetQuery subFacet : this.subFacets) {
					// For a sub facet named "auth" the stored value is the text {auth}, which
					// serialisation wraps in quotes, giving the exact token the later replace
					// looks for.
					subFacetPlaceholder.put(subFacet.getFacetName(), "{" + subFacet.getFacetName() + "}");
				}
				configJson.put(FacetQueryKeys.SUBFACET, subFacetPlaceholder);
			}
			if (domain.length() != 0) {
				configJson.put(FacetQueryKeys.DOMAIN, domain);
			}
			String facetString = configJson.toString();

			// Swap each quoted placeholder for the sub facet's own JSON object
			for (SHIFacetQuery subFacet : this.subFacets) {
				// Replaces each placeholder with the sub facet's JSON; sub facets sharing a name or a
				// name matching other text break this.
				facetString = facetString.replace("\"{" + subFacet.facetName + "}\"", subFacet.toJSONString());
			}

			return facetString;
		} catch (JSONException e) {
			// On a JSONException the object's settings are logged and the method falls through to
			// return the empty string, so callers get "" rather than an exception.
			logger.error("Failed to create the facet-JSON based on this object: " + MessageFormat.format("Name: {0}\nField: {1}\nLimit: {2}\nType: {3}\nPrefix: {4}\nSubFacet: {5}", this.facetName, this.fieldname, this.limit, this.type, this.prefix, this.subFacets));
		}
		return "";
	}

	@Override
	public String toString() {
		return toJSONString();
	}

	public String getFacetName() {
		return facetName;
	}

	public void setFacetName(String facetName) {
		this.facetName = facetName;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public String getFieldname() {
		return fieldname;
	}

	public void setFieldname(String fieldname) {
		this.fieldname = fieldname;
	}

	public FacetType getType() {
		return this.type;
	}

	public void setType(FacetType type) {
		this.type = type;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public List<SHIFacetQuery> getSubFacets() {
		return subFacets;
	}

	public void setSubFacets(List<SHIFacetQuery> subFacets) {
		this.subFacets = subFacets;
	}

	public void addSubFacet(SHIFacetQuery subFacet) {
		this.subFacets.add(subFacet);
	}

	/**
	 * Sets the list of tags to exclude for this facet.
	 * 
	 * @param filteredFields
	 */
	public void setExcludedTags(List<String> filteredFields) {
		this.excludedTags = filteredFields;
	}

	/**
	 * Stored in the shared domain object, so the next toJSONString emits it inside "domain" under
	 * the "filter" key.
	 */
	public void setDomainFilter(String filter) {
		setDomainKey(FacetQueryKeys.DomainKeys.FILTER, filter);
	}
	
	public String getDomainFilter() {
		return getDomainKey(FacetQueryKeys.DomainKeys.FILTER);
	}

	public void setDomainExclude(String exclude) {
		setDomainKey(FacetQueryKeys.DomainKeys.EXCLUDE, exclude);
	}
	
	public String getDomainExclude() {
		return getDomainKey(FacetQueryKeys.DomainKeys.EXCLUDE);
	}
	
	/**
	 * A JSONException from put is printed and otherwise ignored.
	 */
	private void setDomainKey(String domainKey, String domainValue) {
		try {
			this.domain.put(domainKey, domainValue);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * getString throws when the key is absent, so an unset domain key yields null after a printed
	 * stack trace.
	 */
	private String getDomainKey(String domainKey) {
		String domainValue = null;
		try {
			domainValue = this.domain.getString(domainKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return domainValue;
	}

}
