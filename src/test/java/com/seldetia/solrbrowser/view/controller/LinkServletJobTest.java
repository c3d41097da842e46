/*
 * Posts form bodies to /link and /multilink on the running webapp and checks the JSON answers by
 * substring. /link resolves an anchor relative to an open document. /multilink resolves it without
 * one and lists every document carrying it. One test adds a second document with the same anchor
 * to the fts core and removes it afterwards.
 */
package com.seldetia.solrbrowser.view.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.start.WebappTestSupport;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.common.SolrInputDocument;
import org.junit.Test;

/**
 * LinkServlet (bean linkController, documentController) and MultiLinkServlet (bean
 * multiLinkController) resolve the anchor of a sample link to its document.
 */
public class LinkServletJobTest {

	/**
	 * Content type for the form bodies sent by post().
	 */
	private static final String FORM = "application/x-www-form-urlencoded";

	@Test
	public void anchorResolvesToItsDocument() throws Exception {
		// the user has a document open (its body request prepares the data access)
		WebappTestSupport.get("/docs/fire/extinguishers.html");
		// anchor "alarm" lies in docs/fire/evacuation.html
		String link = post("/link", "anchor=alarm&docId=docs/fire/extinguishers.html");
		// The answer names the document holding the anchor, not the one the link came from.
		assertTrue(link, link.contains("\"docId\":\"docs/fire/evacuation.html\""));
		// Both documents lie under docs/fire, which appears to be what this flag reports.
		assertTrue(link, link.contains("\"sameScaffold\":true"));

		// /multilink takes no docId and answers with the alias and refid of the matching document.
		String multi = post("/multilink", "anchor=assembly");
		assertTrue(multi, multi.contains("\"docId\":\"docs/fire/evacuation.html\""));
		assertTrue(multi, multi.contains("\"alias\":\"evacuation\""));
		assertTrue(multi, multi.contains("\"refid\":\"HB-1.2\""));
	}

	@Test
	public void anchorOfTwoDocumentsGivesBothLinks() throws Exception {
		// solrCore("fts") is the base URL of the fts core the webapp searches.
		try (SolrClient fts = new HttpSolrClient.Builder(WebappTestSupport.solrCore("fts")).build()) {
			// The document carries the same anchor "assembly" under its own id, so the answer
			// should list two refids.
			SolrInputDocument doc = new SolrInputDocument("src", "docs/fire/multilinktest.html", "id", "HB-9.9", "aname", "assembly",
					"aliasChain", "handbook/fire/multilinktest", "demo", "true");
			fts.add(doc);
			fts.commit();
			try {
				String multi = post("/multilink", "anchor=assembly");
				assertTrue(multi, multi.contains("\"refid\":\"HB-1.2\""));
				assertTrue(multi, multi.contains("\"refid\":\"HB-9.9\""));
			} finally {
				fts.deleteById("docs/fire/multilinktest.html");
				fts.commit();
			}
		}
	}

	@Test
	public void unknownAnchorKeepsTheDocument() throws Exception {
		WebappTestSupport.get("/docs/fire/extinguishers.html");
		String link = post("/link", "anchor=nosuchanchor&docId=docs/fire/extinguishers.html");
		// An unknown anchor leaves the link on the document it came from, and /multilink answers
		// an empty object.
		assertTrue(link, link.contains("\"docId\":\"docs/fire/extinguishers.html\""));
		assertEquals("{}", post("/multilink", "anchor=nosuchanchor").trim());
	}

	@Test
	public void documentOutsideTheScaffoldPatternKeepsTheDocument() throws Exception {
		WebappTestSupport.get("/docs/fire/extinguishers.html");
		// docs/overview.html does not match the scaffold areaRegex docs/([^/]+)/.*
		String link = post("/link", "anchor=nosuchanchor&docId=docs/overview.html");
		// A document outside the scaffold pattern is kept as the link target.
		assertTrue(link, link.contains("\"docId\":\"docs/overview.html\""));
	}

	private static String post(String path, String body) throws Exception {
		WebappTestSupport.Response response = WebappTestSupport.post(path, body, FORM);
		// Fails with the whole response in the message unless the status is 200.
		assertEquals(response.toString(), 200, response.status);
		return response.body;
	}
}
