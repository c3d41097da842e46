/*
 * Checks how SHIListItemFactory builds SHIListItem objects, both from request parameter maps
 * filtered by a list of allowed keys and from Solr documents.
 */
package com.seldetia.solrbrowser.model.collection.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.model.collection.SHIListItem;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.junit.Test;

public class SHIListItemFactoryTest {

	@Test
	public void paramsAreFilteredBySchemaAndEmptySchemaTakesAll() {
		Map<String, String[]> params = new HashMap<>();
		params.put("search", new String[] { "tax", "law" });
		params.put("currentTab", new String[] { "1" });

		// Only keys in the schema list are kept, so currentTab is dropped and one attribute
		// remains.
		SHIListItem item = SHIListItemFactory.createFromParams(params, Arrays.asList("search"));
		assertEquals(1, item.getAttributes().size());
		assertArrayEquals(new String[] { "tax", "law" }, item.getAttributeValues("search"));
		// The single-value getters give the first value, here tax out of tax and law.
		assertEquals("tax", item.getAttributeValue("search"));
		assertEquals("tax", item.get("search"));
		assertNull(item.getAttributeValue("currentTab"));

		// An empty schema keeps every parameter, so both keys remain.
		assertEquals(2, SHIListItemFactory.createFromParams(params, List.of()).getAttributes().size());
	}

	@Test
	public void solrDocumentsKeepIdFieldAuthorAndStringValues() {
		Date date = new Date(0);
		SolrDocument doc = new SolrDocument();
		doc.setField("id", "document_jdoe_1");
		doc.setField("userid", "jdoe");
		doc.setField("date", date);
		doc.addField("sortCounter", 3);
		SolrDocumentList docs = new SolrDocumentList();
		docs.add(doc);

		// The second argument names the field that supplies each item's id.
		List<SHIListItem> items = SHIListItemFactory.createFromSolrDocuments(docs, "id");

		assertEquals(1, items.size());
		SHIListItem item = items.get(0);
		assertEquals("document_jdoe_1", item.getId());
		// the author is written back as userid when the item is stored again
		assertEquals("jdoe", item.getAuthor());
		// Non-string values, such as the integer counter, become their string form.
		assertEquals("3", item.get("sortCounter"));
		// dates keep Date.toString() form, which the solr list access parses when storing
		assertEquals(date.toString(), item.get("date"));
		// userid stays among the attributes as well as being read as the author.
		assertTrue(item.getAttributes().containsKey("userid"));
	}
}
