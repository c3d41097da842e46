/*
 * Converts between the application's query and result model and SolrJ, using static methods only.
 * convertToSolrQuery turns an SHIQuery into SolrJ request parameters, and convertToParamMap turns
 * the same query into a String[] map keyed mostly by the model's own names. getFilterQuery and
 * getBoostQuery render nested filter and boost containers recursively into query strings.
 * convertToSHIQueryResultsMultiValued maps a QueryResponse into SHIQueryResults section by
 * section: hits, facets, highlights, header, ranges, spellcheck, terms, pivots and JSON Facet API
 * results. The only static state is three key constants and one reusable value filter, so calls
 * need no order.
 */
package com.seldetia.solrbrowser.model.helper;

import com.seldetia.solrbrowser.model.impl.SHISpellCheckResponse;
import com.seldetia.solrbrowser.model.impl.SHITermsResponse;
import com.seldetia.solrbrowser.model.query.IDocTransformerInstruction;
import com.seldetia.solrbrowser.model.query.ISHIBoostQuery;
import com.seldetia.solrbrowser.model.query.ISHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIBoostQuery;
import com.seldetia.solrbrowser.model.query.SHIBoostQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIFacetQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIHighlight;
import com.seldetia.solrbrowser.model.query.SHIHitItem;
import com.seldetia.solrbrowser.model.query.SHIHitItemList;
import com.seldetia.solrbrowser.model.query.SHIPivotField;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.model.query.facet.SHIFacet;
import com.seldetia.solrbrowser.model.query.facet.SHIFacetCount;
import com.seldetia.solrbrowser.model.query.facet.SHIRangesFacet;
import com.seldetia.solrbrowser.model.query.sort.ISHISortClause;
import com.seldetia.solrbrowser.util.impl.StreamUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.response.FacetField;
import org.apache.solr.client.solrj.response.GroupCommand;
import org.apache.solr.client.solrj.response.PivotField;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.response.RangeFacet;
import org.apache.solr.client.solrj.response.SpellCheckResponse;
import org.apache.solr.client.solrj.response.TermsResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.common.util.NamedList;
import org.apache.solr.common.util.SimpleOrderedMap;
import org.json.JSONException;
import org.json.JSONObject;

public final class SHIQueryConverter {

	private static final String COUNT_KEY ="count";
	private static final String BUCKETS_KEY ="buckets";
	private static final String VAL_KEY ="val";

	/**
	 * Private so the class cannot be instantiated; all members are static.
	 */
	private SHIQueryConverter() {
	}

	/**
	 * Returns a SolrQuery typed as SolrParams. Steps that use set or setParam replace values
	 * written earlier, so the order of the steps decides which value wins.
	 */
	public static SolrParams convertToSolrQuery(SHIQuery query) {
		SolrQuery solrQuery = new SolrQuery(query.getQ());
		int start = query.getStart();
		// A start of -1 is read as unset and sent as offset 0.
		if (start == -1) {
			start = 0;
		}

		solrQuery.setStart(start);
		solrQuery.setRows(query.getRows());
		solrQuery.setFacetPrefix(query.getFacetPrefix());
		solrQuery.setHighlight(query.isHighlight());
		solrQuery.setHighlightSimplePre(query.getHighlightPre());
		solrQuery.setHighlightSimplePost(query.getHighlightPost());
		solrQuery.setHighlightSnippets(query.getHighlightSnippets());
		solrQuery.setFields(query.getFields());

		if (query.getFacetPivotFields() != null) {
			if (query.getFacetPivotFields().length > 0) {
				solrQuery.addFacetPivotField(query.getFacetPivotFields());
			}
		}

		if (StringUtils.isNotBlank(query.getGroupField())) {
			solrQuery.add("group", "true");
			solrQuery.add("group.field", query.getGroupField());
		}

		// The facet query list is iterated without a null check, so SHIQuery must supply a
		// non-null list.
		for (String facetQuery : query.getFacetQueryList()) {
			solrQuery.addFacetQuery(facetQuery);
		}

		if (query.getHighlightFields() != null) {
			for (Iterator<String> highlightIter = query.getHighlightFields()
					.iterator(); highlightIter.hasNext();) {
				solrQuery.addHighlightField(highlightIter.next());
			}
		}

		// A frag size of 0 leaves Solr's default fragment size in place.
		if (query.getFragSize() != 0) {
			solrQuery.setHighlightFragsize(query.getFragSize());
		}

		if (query.getFacetFields() != null) {
			for (Iterator<String> facetIter = query.getFacetFields().iterator(); facetIter
					.hasNext();) {
				solrQuery.addFacetField(facetIter.next());
			}
		}

		// Each filter container becomes its own fq parameter. Solr intersects separate fq
		// parameters, so an operator only joins entries inside one container.
		if (query.getFq() != null) {
			for (Iterator<SHIFilterQueryContainer> fqIter = query.getFq()
					.iterator(); fqIter.hasNext();) {
				solrQuery.addFilterQuery(getFilterQuery(fqIter.next()));
			}
		}

		if (query.getBq() != null) {
			for (Iterator<SHIBoostQueryContainer> bqIter = query.getBq()
					.iterator(); bqIter.hasNext();) {
				// Every boost container adds another bq value. Earlier values are kept.
				solrQuery.add("bq", getBoostQuery(bqIter.next()));
			}
		}

		// min count for facets to return
		solrQuery.setFacetMinCount(0);
		// The facet limit and minimum count come from the query and replace the mincount of 0 set
		// just above.
		solrQuery.setFacetLimit(query.getFacetLimit());
		solrQuery.setFacetMinCount(query.getFacetMinCount());

		// Per-field overrides use Solr's f.<field>.facet.mincount form. For example, key
		// "category" with value 1 sends f.category.facet.mincount=1.
		for (Map.Entry<String, Integer> entry : query.getFieldMinCounts()
				.entrySet()) {
			String minCountField = "f." + entry.getKey() + ".facet.mincount";
			String minCountFieldValue = String.valueOf(entry.getValue());
			solrQuery.set(minCountField, minCountFieldValue);
		}

		List<SolrQuery.SortClause> sortClauses = new ArrayList<SolrQuery.SortClause>();

		// getSort() and its entry list must be non-null. Clauses keep their list order, which sets
		// sort priority.
		for (int i = 0; i < query.getSort().getSortClauseEntries().size(); i++) {
			ISHISortClause sortClause = query.getSort().getSortClauseEntries()
					.get(i);
			sortClauses.add(new SolrQuery.SortClause(sortClause.getSortField(),
					sortClause.getSortOrder()));
		}

		// setSorts replaces any sort already on the SolrQuery with this list.
		solrQuery.setSorts(sortClauses);

		if (query.getFacetSort() != null && !query.getFacetSort().equals("")) {
			solrQuery.setFacetSort(query.getFacetSort());
		}

		solrQuery.setRequestHandler(query.getRequestHandler());

		// The id exclusion query is one more fq, added after the filter containers.
		String exIds = query.getIdsExcludeQuery();
		if (!StringUtil.isNullOrEmpty(exIds)) {
			solrQuery.addFilterQuery(exIds);
		}

		// setParam replaces earlier values with the same name, so an extra param such as "rows"
		// overrides the value set above.
		if (query.getParams() != null && !query.getParams().isEmpty()) {
			for (Map.Entry<String, String> entry : query.getParams().entrySet()) {
				solrQuery.setParam(entry.getKey(), entry.getValue());
			}
		}
		
        // json.facet is set after the extra params, so it replaces any json.facet entry that came
        // from getParams().
        Optional<String> facetApiQuery = convertSHIFacetQueryToString(query);
        facetApiQuery.ifPresent(facetApiJson -> solrQuery.setParam("json.facet", facetApiJson));
		
		// Doc transformers run last and receive the finished SolrQuery, so they can change
		// anything set above.
		if (query.getDocTransformerQueries().size() > 0) {
			for (IDocTransformerInstruction instruct : query.getDocTransformerQueries()) {
				instruct.apply(solrQuery);
			}
		}
		
		
		return solrQuery;
	}

	/**
	 * Each facet's JSON string is parsed and stored under its facet name. For example, facet "cat"
	 * gives {"cat":{...}}. A facet that fails to parse is printed and left out, and the others are
	 * kept. A later facet with the same name replaces an earlier one. A null or empty list gives
	 * Optional.empty().
	 */
	public static Optional<String> convertSHIFacetQueryToString(final SHIQuery query) {
		if (CollectionUtils.isNotEmpty(query.getFacetAPIQueries())) {
			JSONObject facetJson = new JSONObject();
			for (SHIFacetQuery facet : query.getFacetAPIQueries()) {
				try {
					facetJson.put(facet.getFacetName(), new JSONObject(facet.toJSONString()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return Optional.ofNullable(facetJson.toString());
		} else {
			return Optional.empty();
		}
	}

	/**
	 * Writes value under key as a String[]. An Object[] is stringified element by element with
	 * nulls dropped, and order is kept. Any other value is stringified and dropped if empty. When
	 * nothing remains, the key is only ensured to exist, which keeps existing values or adds an
	 * empty array. With append, new values follow old ones, so ["x"] plus "a" gives ["x","a"];
	 * without append, they replace them.
	 */
	private static void putToMap(Map<String, String[]> map, String key, Object value, boolean append) {
		if (StringUtil.isNullOrEmpty(key)) {
			return;
		}
		String[] newValues = null;
		if (value != null) {
			if (value.getClass().isArray()) {
				newValues = Arrays.asList((Object[]) value).parallelStream()
									.filter(o1 -> o1 != null)
									.map(o1 -> String.valueOf(o1))
									.toArray(size -> new String[size]);
			} else {
				String strValue = String.valueOf(value);
				if (!StringUtil.isNullOrEmpty(strValue)) {
					newValues = new String[] { strValue };
				}
			}
		}
		if (ArrayUtils.isEmpty(newValues)) {
			map.computeIfAbsent(key, k -> new String[0]);
		} else {
			if (append) {
				String[] oldValues = map.get(key);
				if (!ArrayUtils.isEmpty(oldValues)) {
					newValues = ArrayUtils.addAll(oldValues, newValues);
				}
			}
			map.put(key, newValues);
		}
	}

	/**
	 * Mirrors convertToSolrQuery but uses model key names such as "facetField", "filterQuery" and
	 * "sortClause". The exceptions are per-field mincount keys, extra params and json.facet, which
	 * keep Solr names. Numbers and booleans become strings, and a null q still leaves a "q" key
	 * holding an empty array.
	 */
	public static Map<String, String[]> convertToParamMap(SHIQuery query) {

		Map<String, String[]> ret = new HashMap<>();

		putToMap(ret, "q", query.getQ(), false);

		int start = query.getStart();
		if (start == -1) {
			start = 0;
		}

		putToMap(ret, "start", start, false);
		putToMap(ret, "rows", query.getRows(), false);
		putToMap(ret, "facetPrefix", query.getFacetPrefix(), false);
		putToMap(ret, "isHighlight", query.isHighlight(), false);
		putToMap(ret, "highlightPre", query.getHighlightPre(), false);
		putToMap(ret, "highlightPost", query.getHighlightPost(), false);
		putToMap(ret, "highlightSnippets", query.getHighlightSnippets(), false);
		putToMap(ret, "fields", query.getFields(), false);

		if (query.getFacetPivotFields() != null) {
			if (query.getFacetPivotFields().length > 0) {
				// The pivot field array is passed whole, so each non-null field becomes its own
				// value under "facetPivotFields".
				putToMap(ret, "facetPivotFields", query.getFacetPivotFields(), true);
			}
		}

		if (StringUtils.isNotBlank(query.getGroupField())) {
			putToMap(ret, "group", "true", true);
			putToMap(ret, "groupField", query.getGroupField(), true);
		}

		for (String facetQuery : query.getFacetQueryList()) {
			putToMap(ret, "facetQuery", facetQuery, true);
		}

		if (query.getHighlightFields() != null) {
			for (Iterator<String> highlightIter = query.getHighlightFields().iterator(); highlightIter
					.hasNext();) {
				putToMap(ret, "highlightField", highlightIter.next(), true);
			}
		}

		if (query.getFragSize() != 0) {
			putToMap(ret, "highlightFragsize", query.getFragSize(), false);
		}

		if (query.getFacetFields() != null) {
			for (Iterator<String> facetIter = query.getFacetFields().iterator(); facetIter
					.hasNext();) {
				putToMap(ret, "facetField", facetIter.next(), true);
			}
		}

		if (query.getFq() != null) {
			for (Iterator<SHIFilterQueryContainer> fqIter = query.getFq().iterator(); fqIter
					.hasNext();) {
				putToMap(ret, "filterQuery", getFilterQuery(fqIter.next()), true);
			}
		}

		if (query.getBq() != null) {
			for (Iterator<SHIBoostQueryContainer> bqIter = query.getBq()
					.iterator(); bqIter.hasNext();) {
				putToMap(ret, "boostQuery", getBoostQuery(bqIter.next()), true);
			}
		}

		// min count for facets to return
		putToMap(ret, "facetLimit", query.getFacetLimit(), false);
		// Unlike convertToSolrQuery, no mincount of 0 is written before the query's own value.
		putToMap(ret, "facetMinCount", query.getFacetMinCount(), false);

		for (Map.Entry<String, Integer> entry : query.getFieldMinCounts()
				.entrySet()) {
			String minCountField = "f." + entry.getKey() + ".facet.mincount";
			String minCountFieldValue = String.valueOf(entry.getValue());
			putToMap(ret, minCountField, minCountFieldValue, false);
		}

		for (int i = 0; i < query.getSort().getSortClauseEntries().size(); i++) {
			ISHISortClause sortClause = query.getSort().getSortClauseEntries().get(i);
			// Each sort becomes one string: the field, a space, then the sort order's string form.
			// The strings are appended in clause order.
			putToMap(ret, "sortClause", sortClause.getSortField() + " " + sortClause.getSortOrder(), true);
		}

		if (query.getFacetSort() != null && !query.getFacetSort().equals("")) {
			putToMap(ret, "facetSort", query.getFacetSort(), false);
		}

		putToMap(ret, "requestHandler", query.getRequestHandler(), false);

		String exIds = query.getIdsExcludeQuery();
		if (!StringUtil.isNullOrEmpty(exIds)) {
			// The exclusion query is appended under the same "filterQuery" key as the filter
			// containers.
			putToMap(ret, "filterQuery", exIds, true);
		}

		if (query.getParams() != null && !query.getParams().isEmpty()) {
			for (Map.Entry<String, String> entry : query.getParams().entrySet()) {
				// Extra params use replace mode, so one named like a model key such as "rows"
				// overwrites that key's earlier value.
				putToMap(ret, entry.getKey(), entry.getValue(), false);
			}
		}
		
		// Here each facet's JSON string is put in as a string value, not parsed. Inside json.facet
		// it therefore appears as a quoted, escaped string, unlike in
		// convertSHIFacetQueryToString. A facet whose put fails is printed and left out.
		if (CollectionUtils.isNotEmpty(query.getFacetAPIQueries())) {
			JSONObject facetJson = new JSONObject();
			for (SHIFacetQuery facet : query.getFacetAPIQueries()) {
				try {
					facetJson.put(facet.getFacetName(), facet.toJSONString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			putToMap(ret, "json.facet", facetJson.toString(), false);
		}

		return ret;
	}

	public static SHIQueryResults convertToSHIQueryResults(QueryResponse solrResponse) {
		return convertToSHIQueryResultsMultiValued(solrResponse);
	}

	/**
	 * A leaf gives its raw query, or field:value. A value starting with "/" is wrapped in double
	 * quotes so Solr does not parse it as a regular expression; for example, field path with value
	 * /docs/a gives path:"/docs/a". Any other argument is cast to SHIFilterQueryContainer.
	 */
	public static String getFilterQuery(ISHIFilterQuery fq) {
		StringBuffer buffer = new StringBuffer();
		if (fq instanceof SHIFilterQuery) {
			SHIFilterQuery fQuery = (SHIFilterQuery) fq;
			if (fQuery.isRawFilterQuery()) {
				return fQuery.getRawFilterQuery();
			} else {
				String fqValue = fQuery.getFqValue() != null && fQuery.getFqValue().startsWith("/") ? 
						"\"" + fQuery.getFqValue() + "\""
						: fQuery.getFqValue();
				return fQuery.getFqField() + ":"
						+ fqValue;
			}
		}
		SHIFilterQueryContainer fQueryContainer = (SHIFilterQueryContainer) fq;
		// The {!tag=...} local param is written only when the container has both entries and tags.
		// For example, tags a and b give {!tag=a,b}.
		if (!fQueryContainer.getFilterQueryEntries().isEmpty() && !fQueryContainer.getTags().isEmpty()) {
			buffer.append("{!tag=");

			for (Iterator<String> tagIterator = fQueryContainer.getTags().iterator(); tagIterator.hasNext();) {
				buffer.append(tagIterator.next());
				if (tagIterator.hasNext()) {
					buffer.append(",");
				}
			}
			buffer.append("}");
		}
		// Entries are joined with " <operator> ", and nested containers are wrapped in
		// parentheses. For example, AND over type:book and an OR container of lang:en and lang:de
		// gives type:book AND (lang:en OR lang:de). An empty container gives "".
		for (Iterator<ISHIFilterQuery> fqIter = fQueryContainer.getFilterQueryEntries().iterator(); fqIter
				.hasNext();) {
			ISHIFilterQuery ifq = fqIter.next();
			if (ifq instanceof SHIFilterQueryContainer) {
				buffer.append("(");
			}
			buffer.append(getFilterQuery(ifq));
			if (ifq instanceof SHIFilterQueryContainer) {
				buffer.append(")");
			}

			if (fqIter.hasNext()) {
				buffer.append(" ");
				buffer.append(fQueryContainer.getOperator());
				buffer.append(" ");
			}
		}
		return buffer.toString();
	}

	/**
	 * Builds boosts the same way as getFilterQuery but without tags. A non-empty boost factor is
	 * appended after "^", so field title, value solr and factor 2 give title:solr^2.
	 */
	public static String getBoostQuery(ISHIBoostQuery bq) {
		StringBuffer buffer = new StringBuffer();
		if (bq instanceof SHIBoostQuery) {
			SHIBoostQuery bQuery = (SHIBoostQuery) bq;
			if (bQuery.isRawBoostQuery()) {
				return bQuery.getRawBoostQuery();
			} else {
				String bqValue = bQuery.getBqValue() != null && bQuery.getBqValue().startsWith("/") ?
						"\"" + bQuery.getBqValue() + "\""
						: bQuery.getBqValue();
				if (!StringUtil.isNullOrEmpty(bQuery.getBoostFactor())) {
					return bQuery.getBqField() + ":"
							+ bqValue + "^" + bQuery.getBoostFactor();
				} else {
					return bQuery.getBqField() + ":"
							+ bqValue;
				}
			}
		}
		SHIBoostQueryContainer bQueryContainer = (SHIBoostQueryContainer) bq;
		for (Iterator<ISHIBoostQuery> bqIter = bQueryContainer
				.getBoostQueryEntries().iterator(); bqIter.hasNext();) {
			ISHIBoostQuery ibq = bqIter.next();
			if (ibq instanceof SHIBoostQueryContainer) {
				buffer.append("(");
			}
			buffer.append(getBoostQuery(ibq));
			if (ibq instanceof SHIBoostQueryContainer) {
				buffer.append(")");
			}
			if (bqIter.hasNext()) {
				buffer.append(" ");
				buffer.append(bQueryContainer.getOperator());
				buffer.append(" ");
			}
		}
		return buffer.toString();
	}

	/**
	 * Appends to the caller's list and returns that same list. The Solr facet name is used as both
	 * name and display name, and each value count becomes one SHIFacetCount in Solr's order.
	 */
	private static List<SHIFacet> handleFacets(List<SHIFacet> facetList, Iterator<FacetField> facetIter) {
		SHIFacet facet = null;
		SHIFacetCount facetCount = null;
		while (facetIter.hasNext()) {
			FacetField solrFacet = facetIter.next();
			facet = new SHIFacet();
			facet.setName(solrFacet.getName());
			facet.setDisplayName(solrFacet.getName());
			facet.setEntriesCount(solrFacet.getValueCount());

			for (FacetField.Count count : solrFacet.getValues()) {
				facetCount = new SHIFacetCount();
				facetCount.setName(count.getName());
				facetCount.setDisplayName(count.getName());
				facetCount.setCount(count.getCount());
				facet.getCounts().add(facetCount);
			}
			facetList.add(facet);
		}
		return facetList;
	}

	/**
	 * A null response gives null. Otherwise each section is filled only when Solr returned it, so
	 * absent sections stay unset on SHIQueryResults.
	 */
	public static SHIQueryResults convertToSHIQueryResultsMultiValued(QueryResponse solrResponse) {
		if (solrResponse == null) {
			return null;
		}

		if (solrResponse.getGroupResponse() != null) {
			List<GroupCommand> tester = solrResponse.getGroupResponse().getValues();
			tester.isEmpty();
		}

		SHIQueryResults shiResults = new SHIQueryResults();
		SHIHitItemList itemList = new SHIHitItemList();
		shiResults.setHits(itemList);

		if (solrResponse.getResults() != null) {

			SHIHitItem hit = null;
			for (Iterator<SolrDocument> resultIter = solrResponse.getResults().iterator(); resultIter.hasNext();) {
				hit = new SHIHitItem();
				SolrDocument solrDoc = resultIter.next();

				// A LinkedHashMap keeps each document's field order. Each field maps to its values
				// after filterNullsAndEmptyStrings, so a field can map to an empty array.
				Map<String, Object[]> newDocMap = new LinkedHashMap<String, Object[]>();
				if (solrDoc != null) {
					for (String fieldname : solrDoc.getFieldNames()) {
						newDocMap.put(fieldname, convertMultivaluedSolrFieldToArray(solrDoc, fieldname));
					}
				}

				hit.setItemFieldValuesMap(newDocMap);
				itemList.add(hit);
			}

			// Totals are set whenever Solr returned a result list, even if no documents came back.
			shiResults.setHitCount(solrResponse.getResults().getNumFound());
			shiResults.setHitMaxScore(solrResponse.getResults().getMaxScore());
			shiResults.setHitStart(solrResponse.getResults().getStart());

			itemList.setNumFound(solrResponse.getResults().getNumFound());
			itemList.setMaxScore(solrResponse.getResults().getMaxScore());
			itemList.setStart(solrResponse.getResults().getStart());

		}

		if (solrResponse.getFacetFields() != null && !solrResponse.getFacetFields().isEmpty()) {
			List<SHIFacet> facetList = new ArrayList<SHIFacet>();
			Iterator<FacetField> facetIter = solrResponse.getFacetFields().iterator();
			shiResults.setFacets(handleFacets(facetList, facetIter));
		}

		if (solrResponse.getHighlighting() != null && !solrResponse.getHighlighting().isEmpty()) {
			List<SHIHighlight> highlightList = new ArrayList<SHIHighlight>();
			SHIHighlight highlightItem = null;

			// Highlighting is keyed by document key. Each entry keeps Solr's map from field to
			// snippet list unchanged.
			for (String name : solrResponse.getHighlighting().keySet()) {
				highlightItem = new SHIHighlight();
				highlightItem.setName(name);
				highlightItem.setHighlightFields(solrResponse.getHighlighting().get(name));
				highlightList.add(highlightItem);
			}

			shiResults.setHighlights(highlightList);
		}

		// Flattens the response header into maps. A nested SimpleOrderedMap such as params becomes
		// a name-to-value map, and an empty one is skipped. A scalar becomes a one-entry map keyed
		// by its own string form, so status 0 gives {"0":0}.
		if (solrResponse.getHeader() != null && solrResponse.getHeader().size() != 0) {
			Map<String, Map<String, Object>> headers = new LinkedHashMap<String, Map<String, Object>>();
			Map<String, Object> params = null;
			for (Iterator<Map.Entry<String, Object>> iterator = solrResponse.getHeader().iterator(); iterator.hasNext();) {
				Map.Entry<String, Object> next = iterator.next();
				String key = next.getKey();
				Object nextValue = next.getValue();
				if (nextValue instanceof SimpleOrderedMap<?>) {
					@SuppressWarnings("unchecked")
					SimpleOrderedMap<Object> value = (SimpleOrderedMap<Object>) nextValue;
					if (value.size() == 0) {
						continue;
					}
					params = new LinkedHashMap<String, Object>();
					for (int i = 0; i < value.size(); i++) {
						params.put(value.getName(i), value.getVal(i));
					}
					headers.put(key, params);
				} else {
					params = new LinkedHashMap<String, Object>();
					params.put(nextValue.toString(), nextValue);
					headers.put(key, params);
				}
			}
			shiResults.setHeader(headers);
		}

		// QTime and status are stored as one-entry maps, so the first and only value is read and
		// cast to Integer.
		if (shiResults.getHeader() != null) {

			@SuppressWarnings("unchecked")
			Map<String, Object> qtimeMap = (Map<String, Object>) shiResults.getHeader().get("QTime");

			if (qtimeMap != null) {
				shiResults.setQTime((Integer) qtimeMap.values().toArray()[0]);
			}

			@SuppressWarnings("unchecked")
			Map<String, Object> statusMap = (Map<String, Object>) shiResults.getHeader().get("status");

			if (statusMap != null) {
				shiResults.setStatus((Integer) statusMap.values().toArray()[0]);
			}

		}

		// Limiting facets and date facets are converted the same way as facet fields, each into
		// its own list.
		if (solrResponse.getLimitingFacets() != null && !solrResponse.getLimitingFacets().isEmpty()) {
			List<SHIFacet> limitingFacets = new ArrayList<SHIFacet>();
			Iterator<FacetField> facetIter = solrResponse.getLimitingFacets().iterator();
			shiResults.setLimitingFacets(handleFacets(limitingFacets, facetIter));
		}

		if (solrResponse.getFacetDates() != null && !solrResponse.getFacetDates().isEmpty()) {
			List<SHIFacet> facetDates = new ArrayList<SHIFacet>();
			Iterator<FacetField> facetDatesIter = solrResponse.getFacetDates().iterator();
			shiResults.setFacetDates(handleFacets(facetDates, facetDatesIter));
		}

		if (solrResponse.getFacetRanges() != null && !solrResponse.getFacetRanges().isEmpty()) {
			List<SHIRangesFacet> shiRangeFacetList = new ArrayList<SHIRangesFacet>();
			SHIRangesFacet shiRangesFacet = null;
			for (RangeFacet rangeFacet : solrResponse.getFacetRanges()) {
				// Numeric range facets keep Number bounds and gap. Any other range facet is
				// treated as a date facet with Date bounds and a String gap.
				if (rangeFacet instanceof RangeFacet.Numeric) {
					shiRangesFacet = new SHIRangesFacet.Numeric(rangeFacet.getName(), (Number) rangeFacet.getStart(),
							(Number) rangeFacet.getEnd(), (Number) rangeFacet.getGap(), rangeFacet.getBefore(),
							rangeFacet.getAfter(), rangeFacet.getBetween());
				} else {
					shiRangesFacet = new SHIRangesFacet.Date(rangeFacet.getName(), (Date) rangeFacet.getStart(),
							(Date) rangeFacet.getEnd(), (String) rangeFacet.getGap(), rangeFacet.getBefore(),
							rangeFacet.getAfter(), rangeFacet.getBetween());
				}

				// Each range bucket adds its value and count in Solr's order.
				for (Object count : rangeFacet.getCounts()) {
					shiRangesFacet.addCount(((RangeFacet.Count) count).getValue(), ((RangeFacet.Count) count).getCount());
				}
				shiRangeFacetList.add(shiRangesFacet);

			}

			shiResults.setFacetRanges(shiRangeFacetList);
		}

		if (solrResponse.getFacetQuery() != null && solrResponse.getFacetQuery().size() != 0) {
			// Cloning a LinkedHashMap gives a shallow copy, so later changes to the response's map
			// do not reach the results.
			@SuppressWarnings("unchecked")
			Map<String, Integer> facetQuery = (LinkedHashMap<String, Integer>) ((LinkedHashMap<String, Integer>) solrResponse
					.getFacetQuery()).clone();

			shiResults.setFacetQuery(facetQuery);
		}

		SpellCheckResponse spellCheckResponse = solrResponse.getSpellCheckResponse();

		// Spellcheck is converted only when there is at least one suggestion. Each suggestion's
		// fields are copied one to one.
		if (spellCheckResponse != null && spellCheckResponse.getSuggestions() != null
				&& !spellCheckResponse.getSuggestions().isEmpty()) {

			SHISpellCheckResponse shiSpellCheck = new SHISpellCheckResponse();

			shiSpellCheck.setCollatedResult(spellCheckResponse.getCollatedResult());

			SHISpellCheckResponse.Suggestion shiSuggestion = null;
			List<SHISpellCheckResponse.Suggestion> shiSuggestionList = new ArrayList<SHISpellCheckResponse.Suggestion>();

			for (SpellCheckResponse.Suggestion solrSuggestion : spellCheckResponse.getSuggestions()) {
				shiSuggestion = new SHISpellCheckResponse.Suggestion();
				shiSuggestion.setAlternativeFrequencies(solrSuggestion.getAlternativeFrequencies());
				shiSuggestion.setAlternatives(solrSuggestion.getAlternatives());
				shiSuggestion.setEndOffset(solrSuggestion.getEndOffset());
				shiSuggestion.setNumFound(solrSuggestion.getNumFound());
				shiSuggestion.setOriginalFrequency(solrSuggestion.getOriginalFrequency());
				shiSuggestion.setStartOffset(solrSuggestion.getStartOffset());
				shiSuggestion.setToken(solrSuggestion.getToken());
				shiSuggestionList.add(shiSuggestion);
			}

			shiSpellCheck.setSuggestions(shiSuggestionList);
			shiResults.setSpellResponse(shiSpellCheck);
		}

		if (solrResponse.getTermsResponse() != null && solrResponse.getTermsResponse().getTermMap().size() != 0) {

			SHITermsResponse shiTermsResponse = new SHITermsResponse();
			// A HashMap holds the term lists, so field order is not kept, while each field's terms
			// keep Solr's order. A present TermsResponse must have a non-null term map.
			Map<String, List<SHITermsResponse.SHITerm>> shiTermMap = new HashMap<String, List<SHITermsResponse.SHITerm>>();
			SHITermsResponse.SHITerm shiTerm = null;

			Map<String, List<TermsResponse.Term>> solrTermMap = solrResponse.getTermsResponse().getTermMap();
			List<SHITermsResponse.SHITerm> shiTermList = null;
			for (String solrKey : solrTermMap.keySet()) {
				shiTermList = new ArrayList<SHITermsResponse.SHITerm>();
				for (TermsResponse.Term term : solrTermMap.get(solrKey)) {
					shiTerm = new SHITermsResponse.SHITerm(term.getTerm(), term.getFrequency());
					shiTermList.add(shiTerm);
				}
				shiTermMap.put(solrKey, shiTermList);
			}
			shiTermsResponse.setTermMap(shiTermMap);

			shiResults.setTermsResponse(shiTermsResponse);
		}

		if (solrResponse.getFacetPivot() != null) {
			shiResults.setShiPivotField(transferPivotFields(solrResponse));
		}
		
		// facets
		@SuppressWarnings("unchecked")
		SimpleOrderedMap<Object> jsonFacets = (SimpleOrderedMap<Object>) solrResponse.getResponse().get("facets");
		// JSON Facet API results are read from the "facets" response entry. The root node's own
		// count is dropped, and only its named sub-facets are kept. They are appended after any
		// classic facet fields, so one list can hold both kinds.
		if (jsonFacets != null) {
			List<SHIFacet> facets = new ArrayList<>();
			SHIFacetCount rootFacet = handleFacetCountEntry(jsonFacets);
			if (rootFacet != null && rootFacet.getSubFacets() != null) {
				facets.addAll(rootFacet.getSubFacets().values());
			}
			if (shiResults.getFacets() == null) {
				shiResults.setFacets(facets);
			} else {
				shiResults.getFacets().addAll(facets);
			}
		}

		return shiResults;
	}

	/**
	 * Each top-level pivot entry becomes one SHIPivotField named by its pivot key, with its tree
	 * built by extractPivotFields. A null response gives an empty list.
	 */
	public static List<SHIPivotField> transferPivotFields(QueryResponse response) {
		List<SHIPivotField> ret = new ArrayList<SHIPivotField>();

		if (response != null) {
			NamedList<List<PivotField>> facetPivot = response.getFacetPivot();
			for (Iterator iterator = facetPivot.iterator(); iterator.hasNext();) {
				Map.Entry<String, List<PivotField>> baseEntry = (Map.Entry<String, List<PivotField>>) iterator.next();
				SHIPivotField shiPivotField = new SHIPivotField();
				shiPivotField.setField(baseEntry.getKey());

				shiPivotField.setPivotFields(extractPivotFields(baseEntry.getValue()));
				ret.add(shiPivotField);
			}
		}
		return ret;
	}

	/**
	 * Recurses through nested pivots. A null PivotField still adds an empty SHIPivotField, so the
	 * output size matches the input. A null list gives an empty list.
	 */
	public static List<SHIPivotField> extractPivotFields(List<PivotField> pivotFields) {
		List<SHIPivotField> ret = new ArrayList<SHIPivotField>();
		if (pivotFields != null) {
			for (PivotField field : pivotFields) {
				SHIPivotField shiPivotField = new SHIPivotField();
				if (field != null) {
					shiPivotField.setField(field.getField());
					shiPivotField.setCount(field.getCount());
					shiPivotField.setValue(field.getValue());

					if (field.getPivot() != null && !field.getPivot().isEmpty()) {
						shiPivotField.setPivotFields(extractPivotFields(field.getPivot()));
					}
				}

				ret.add(shiPivotField);
			}
		}
		return ret;
	}

	/**
	 * Walks one JSON Facet API node. "count" and "val" fill this node; every other key whose value
	 * is a SimpleOrderedMap is treated as a named sub-facet. Other values, such as stat results,
	 * are skipped.
	 */
	private static SHIFacetCount handleFacetCountEntry(SimpleOrderedMap<Object> jsonFacetCount) {
		Iterator<Map.Entry<String, Object>> it = jsonFacetCount.iterator();

		SHIFacetCount facetCount = new SHIFacetCount();
		
		while (it.hasNext()) {
			Map.Entry<String, Object> mapping = it.next();
			String key = mapping.getKey();
			Object val = mapping.getValue();
			switch (key) {
			case COUNT_KEY: {
				// The count goes through its string form, so an Integer or a Long count both work;
				// for example, 42 becomes 42L.
				facetCount.setCount(Long.parseLong(String.valueOf(val)));
				break;
			}
			case VAL_KEY: {
				// The bucket value's string form becomes both name and display name, so a date or
				// number bucket value is stored as text.
				facetCount.setName(String.valueOf(val));
				facetCount.setDisplayName(String.valueOf(val));
				break;
			}
			default: {
				if (val instanceof SimpleOrderedMap) {
					// The sub-facet's key becomes its name, and handleFacetEntry builds its counts
					// from that node's buckets.
					facetCount.getSubFacets().put(key, handleFacetEntry(key, (SimpleOrderedMap) val));
				}
			}
			}
		}
		return facetCount;
	}

	/**
	 * Sets only the name, display name and counts; entriesCount is left unset. Counts come from
	 * handleBuckets and keep Solr's bucket order.
	 */
	private static SHIFacet handleFacetEntry(String key, SimpleOrderedMap<Object> val) {
		SHIFacet facet = new SHIFacet();
		facet.setDisplayName(key);
		facet.setName(key);
		List<SHIFacetCount> counts = new ArrayList<SHIFacetCount>();

		handleBuckets(counts, val);

		facet.setCounts(counts);
		return facet;
	}

	/**
	 * Each bucket is itself a facet-count node and may contain nested sub-facets, so recursion
	 * depth follows the nesting of the facet request. A node without "buckets" adds no counts.
	 */
	private static void handleBuckets(List<SHIFacetCount> facetCounts, SimpleOrderedMap<Object> val) {
		@SuppressWarnings("unchecked")
		ArrayList<SimpleOrderedMap<Object>> bucketContent = (ArrayList<SimpleOrderedMap<Object>>) val.get(BUCKETS_KEY);
		if (bucketContent == null) {
			return;
		}
		for (SimpleOrderedMap<Object> content : bucketContent) {
			SHIFacetCount count = handleFacetCountEntry(content);
			facetCounts.add(count);
		}
	}

	/**
	 * A value passes when StreamUtil.isNotNull holds and either StreamUtil.isString fails or
	 * StreamUtil.isNonEmptyString holds.
	 */
	private static Predicate<Object> filterNullsAndEmptyStrings = 
			StreamUtil.isNotNull.and(Predicate.not(StreamUtil.isString)
					.or(StreamUtil.isNonEmptyString));

	/**
	 * A field the document lacks gives an empty Optional and so an empty array. Otherwise all its
	 * values are flattened in order and filtered by filterNullsAndEmptyStrings.
	 */
	public static Object[] convertMultivaluedSolrFieldToArray(SolrDocument doc,
			String fieldname) {
		Optional<Collection<Object>> fieldValues = Optional.ofNullable(doc.getFieldValues(fieldname));
		return fieldValues.stream()
						  .flatMap(Collection::stream)
						  .filter(filterNullsAndEmptyStrings)
						  .toArray();
	}

}
