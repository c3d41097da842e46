/*
 * Tests SHIQueryConverter in both directions. An SHIQuery with sort clauses becomes Solr
 * parameters, and a hand-built raw Solr response wrapped in a QueryResponse becomes
 * SHIQueryResults with hits, classic field facets, JSON API facets and header values. The raw
 * NamedList uses the section names responseHeader, response, facet_counts and facets.
 */
package com.seldetia.solrbrowser.model.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.seldetia.solrbrowser.model.query.SHIHitItemList;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.model.query.SHIQueryType;
import com.seldetia.solrbrowser.model.query.facet.SHIFacet;
import com.seldetia.solrbrowser.model.query.facet.SHIFacetCount;
import com.seldetia.solrbrowser.model.query.sort.impl.SHISortClause;

import java.util.Arrays;

import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.params.SolrParams;
import org.apache.solr.common.util.NamedList;
import org.apache.solr.common.util.SimpleOrderedMap;
import org.junit.Test;

public class SHIQueryConverterTest {

	@Test
	public void sortClausesBecomeSolrSortInOrder() {
		SHIQuery query = new SHIQuery("text:x");
		// addSortClause appends after the clause set by setSort, so title comes first.
		query.setSort(new SHISortClause("title", SHIQueryType.SortOrder.asc));
		query.addSortClause(new SHISortClause("date", SHIQueryType.SortOrder.desc));

		SolrParams params = SHIQueryConverter.convertToSolrQuery(query);

		// Solr receives the clauses joined by a bare comma, while the SHI sort prints them with a
		// comma and a space.
		assertEquals("title asc,date desc", params.get("sort"));
		assertEquals("title asc, date desc", query.getSort().toString());
	}

	@Test
	public void responseBecomesHitListFacetsAndHeader() {
		SolrDocumentList docs = new SolrDocumentList();
		docs.setNumFound(42);
		docs.setStart(10);
		SolrDocument doc = new SolrDocument();
		doc.setField("id", "doc1");
		doc.addField("tags", "a");
		// An empty tag value sits between two real ones. The expected a, b shows that it is
		// dropped from the hit.
		doc.addField("tags", "");
		doc.addField("tags", "b");
		docs.add(doc);
		// A second document with no fields still counts as a hit.
		docs.add(new SolrDocument());

		NamedList<Number> typeCounts = new NamedList<>();
		typeCounts.add("law", 3);
		typeCounts.add("ruling", 1);
		NamedList<Object> facetFields = new NamedList<>();
		facetFields.add("type", typeCounts);
		NamedList<Object> facetCounts = new NamedList<>();
		facetCounts.add("facet_queries", new NamedList<Object>());
		facetCounts.add("facet_fields", facetFields);

		SimpleOrderedMap<Object> header = new SimpleOrderedMap<>();
		header.add("status", 0);
		header.add("QTime", 7);

		// json facet api: facet "cat" with one bucket holding a nested facet "sub"
		SimpleOrderedMap<Object> subBucket = new SimpleOrderedMap<>();
		subBucket.add("val", "s1");
		subBucket.add("count", 2);
		SimpleOrderedMap<Object> sub = new SimpleOrderedMap<>();
		sub.add("buckets", new java.util.ArrayList<>(Arrays.asList(subBucket)));
		SimpleOrderedMap<Object> catBucket = new SimpleOrderedMap<>();
		catBucket.add("val", "c1");
		// Bucket counts are given as Integer in one place and Long in another, and both are
		// expected back as Long.
		catBucket.add("count", 5L);
		catBucket.add("sub", sub);
		SimpleOrderedMap<Object> cat = new SimpleOrderedMap<>();
		cat.add("buckets", new java.util.ArrayList<>(Arrays.asList(catBucket)));
		SimpleOrderedMap<Object> jsonFacets = new SimpleOrderedMap<>();
		jsonFacets.add("count", 42);
		jsonFacets.add("cat", cat);

		NamedList<Object> raw = new NamedList<>();
		raw.add("responseHeader", header);
		raw.add("response", docs);
		raw.add("facet_counts", facetCounts);
		raw.add("facets", jsonFacets);

		SHIQueryResults results = SHIQueryConverter.convertToSHIQueryResults(new QueryResponse(raw, null));

		SHIHitItemList hits = results.getHits();
		assertEquals(2, hits.size());
		// numFound and start come from the document list's own values, not from counting the two
		// documents.
		assertEquals(42, hits.getNumFound());
		assertEquals(10, hits.getStart());
		assertEquals(42, results.getHitCount());
		assertArrayEquals(new Object[] { "a", "b" }, hits.get(0).getFieldValues("tags"));
		assertEquals("doc1", hits.get(0).getFieldValue("id"));

		SHIFacet type = results.getFacet("type");
		// The facet counts keep the order of the NamedList, so law is entry 0.
		assertEquals(2, type.getEntriesCount());
		assertEquals("law", type.getCounts().get(0).getName());
		assertEquals(Long.valueOf(3), type.getCounts().get(0).getCount());

		SHIFacetCount c1 = results.getFacet("cat").getCounts().get(0);
		assertEquals("c1", c1.getName());
		assertEquals(Long.valueOf(5), c1.getCount());
		// The nested facet sub inside the bucket becomes a sub-facet of that count, reached by its
		// name.
		SHIFacetCount s1 = c1.getSubFacets().get("sub").getCounts().get(0);
		assertEquals("s1", s1.getDisplayName());
		assertEquals(Long.valueOf(2), s1.getCount());

		assertEquals(7, results.getQTime());
		assertEquals(0, results.getStatus());
		// The response has no spellcheck section, so there is no spell response.
		assertNull(results.getSpellResponse());
	}

	@Test
	public void responseWithoutRowsKeepsTheHitCount() {
		SolrDocumentList docs = new SolrDocumentList();
		docs.setNumFound(3);
		NamedList<Object> raw = new NamedList<>();
		raw.add("response", docs);

		// Only numFound is set. The list holds no documents, yet the hit count stays 3, so the
		// count does not come from the list size.
		SHIQueryResults results = SHIQueryConverter.convertToSHIQueryResults(new QueryResponse(raw, null));

		assertEquals(0, results.getHits().size());
		assertEquals(3, results.getHitCount());
	}
}
