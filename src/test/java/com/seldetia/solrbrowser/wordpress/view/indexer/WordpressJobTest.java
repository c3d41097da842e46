/*
 * Exercises the post indexer end to end. WordpressServer serves sample posts on port 8399, and the
 * webapp's /wordpress servlets index posts, delete them and report availability. The results are
 * checked in the Solr core through find. The server is shared by every test of the class, started
 * once before them and stopped once after. Tests that stop it, or restart it on other data, start
 * it again on WordpressServer.DIR in a finally block, so later tests see the usual posts.
 * Assertions on servlet text match only the leading ASCII part of the German messages.
 */
package com.seldetia.solrbrowser.wordpress.view.indexer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.start.WebappTestSupport;
import com.seldetia.solrbrowser.start.WebappTestSupport.Response;
import com.seldetia.solrbrowser.stub.wordpress.WordpressServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.Date;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * WordPress indexing, content page, body and deletion: the WordPress stand-in serves the sample posts
 * on the port of INDEXER_WORDPRESS_URL (here two a page), the indexer puts them into the core
 * solrbrowser_wordpress through its field processors and HTML finalizer.
 */
public class WordpressJobTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startWordpress() throws Exception {
		// With three sample posts and two per page, the indexer must fetch a second page to report
		// all three.
		WordpressServer.start(8399, Paths.get(WordpressServer.DIR), 2);
	}

	@AfterClass
	public static void stopWordpress() {
		WordpressServer.stop();
	}

	private static SolrDocumentList find(String query) throws Exception {
		// Opens a new client for each query, closed by try-with-resources.
		try (SolrClient solr = new HttpSolrClient.Builder(WebappTestSupport.solrCore("wordpress")).build()) {
			return solr.query(new SolrQuery(query)).getResults();
		}
	}

	// the servlets answer in the container's default encoding (no charset set), so umlauts are left out below
	@Test
	public void indexListOpenAndDelete() throws Exception {
		Response indexed = WebappTestSupport.get("/wordpress/index");
		// The count together with the absence of "Fehler" shows that every post was indexed
		// without an error message.
		assertTrue(indexed.body, indexed.body.contains("Es wurden 3 Module indexiert.") && !indexed.body.contains("Fehler"));
		SolrDocumentList found = find("search:assembly");
		assertEquals(1, found.getNumFound());
		SolrDocument post = found.get(0);
		// src keeps the post's type and numeric id. id is the document path the body is served
		// under, as the later request to that path shows.
		assertEquals("post_11", post.getFirstValue("src"));
		assertEquals("docs/wordpress/fire-drill-in-march.html", post.getFirstValue("id"));
		// The date field is stored as a Date at midnight UTC, and year is a string field derived
		// from it.
		assertEquals(Date.from(Instant.parse("2024-03-04T00:00:00Z")), post.getFirstValue("date"));
		assertEquals("2024", post.getFirstValue("year"));
		// title_facet carries the title behind the prefix F_.
		assertEquals("F_Fire drill in March", post.getFirstValue("title_facet"));
		assertEquals("WordPress", post.getFirstValue("category"));
		assertTrue(String.valueOf(post.getFirstValue("text_html_stripped")).startsWith("The yearly fire drill takes place"));

		String body = WebappTestSupport.getBody("/docs/wordpress/fire-drill-in-march.html");
		assertTrue(body, body.contains("Fire drill in March") && body.contains("The yearly <strong>fire drill</strong>"));
		String page = WebappTestSupport.getBody("/xhtml/extras/wordpress.jsf");
		assertTrue(page, page.contains("Fire drill in March") && page.contains("New first aid kits")
				&& page.contains("Evacuation chairs on every stairway"));

		// Deleting by deleteId removes only that post; the Solr query on src confirms it is gone.
		Response deleted = WebappTestSupport.get("/wordpress/delete?deleteId=post_12");
		assertTrue(deleted.body, deleted.body.contains("erfolgreich gel") && deleted.body.contains("(id=post_12)"));
		assertEquals(0, find("src:post_12").getNumFound());
		Response available = WebappTestSupport.get("/wordpress/availability");
		assertTrue(available.body, available.body.contains("Service verf"));
	}

	@Test
	public void postWithAnEmptyObjectIsIndexed() throws Exception {
		Path posts = Files.createDirectories(tmp.getRoot().toPath().resolve("posts"));
		// Writes a single post whose meta field is an empty object, as posts/21.json below the
		// temporary root the server is restarted on.
		Files.write(posts.resolve("21.json"), ("{\"id\": 21, \"date\": \"2024-07-01T09:00:00\", \"type\": \"post\", "
				+ "\"link\": \"http://localhost:8399/docs/wordpress/meeting.html\", \"title\": {\"rendered\": \"Meeting\"}, "
				+ "\"content\": {\"rendered\": \"<p>Meeting</p>\"}, \"meta\": {}}").getBytes(StandardCharsets.UTF_8));
		WordpressServer.stop();
		try {
			// This post is served alone on the same port, so the indexer reports exactly one.
			WordpressServer.start(8399, tmp.getRoot().toPath(), 2);
			Response indexed = WebappTestSupport.get("/wordpress/index");
			assertTrue(indexed.body, indexed.body.contains("Es wurden 1 Module indexiert."));
		} finally {
			WordpressServer.stop();
			WordpressServer.start(8399, Paths.get(WordpressServer.DIR), 2);
		}
	}

	@Test
	public void errorsOfIndexingAndDeletion() throws Exception {
		// With no server listening, the index request still answers, with a count of 0 and a
		// message naming the type posts.
		WordpressServer.stop();
		try {
			Response indexed = WebappTestSupport.get("/wordpress/index");
			assertTrue(indexed.body, indexed.body.contains("Es wurden 0 Module indexiert.")
					&& indexed.body.contains("An error occured while indexing the type posts"));
		} finally {
			WordpressServer.start(8399, Paths.get(WordpressServer.DIR), 2);
		}
		// Without deleteId or type, the delete servlet refuses the request; the server is already
		// running again at this point.
		Response refused = WebappTestSupport.get("/wordpress/delete");
		assertTrue(refused.body, refused.body.contains("Weder der Parameter 'deleteId' noch der Parameter 'type'"));
	}
}
