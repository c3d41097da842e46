package com.seldetia.solrbrowser.wordpress.view.indexer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.start.WebappTestSupport;
import com.seldetia.solrbrowser.start.WebappTestSupport.Response;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.common.SolrDocumentList;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * WordPress indexing, deletion and availability: the posts of a WordPress JSON API (served here on
 * localhost:8399, INDEXER_WORDPRESS_URL) go into the core solrbrowser_wordpress and out again.
 */
public class WordpressJobTest {

	private static final String POSTS = "[{\"id\":7,\"type\":\"post\",\"title\":{\"rendered\":\"Fire drill\"},"
			+ "\"content\":{\"rendered\":\"Leave the building.\"},\"author\":3}]";

	private static HttpServer wordpress;

	@BeforeClass
	public static void startWordpress() throws Exception {
		wordpress = HttpServer.create(new InetSocketAddress("localhost", 8399), 0);
		wordpress.createContext("/wp-json/wp/v2/posts", exchange -> {
			byte[] body = POSTS.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		wordpress.start();
	}

	@AfterClass
	public static void stopWordpress() {
		wordpress.stop(0);
	}

	private static SolrDocumentList find(String src) throws Exception {
		try (SolrClient solr = new HttpSolrClient.Builder(WebappTestSupport.solrCore("wordpress")).build()) {
			return solr.query(new SolrQuery("src:" + src)).getResults();
		}
	}

	// the servlets answer in the container's default encoding (no charset set), so umlauts are left out below
	@Test
	public void indexDeleteAndAvailability() throws Exception {
		Response indexed = WebappTestSupport.get("/wordpress/index");
		assertEquals(indexed.toString(), 200, indexed.status);
		assertTrue(indexed.body, indexed.body.contains("Es wurden 1 Module indexiert."));
		SolrDocumentList docs = find("post_7");
		assertEquals(1, docs.getNumFound());
		assertEquals("Fire drill", docs.get(0).getFirstValue("title"));
		assertEquals("Leave the building.", docs.get(0).getFirstValue("text"));

		Response deleted = WebappTestSupport.get("/wordpress/delete?deleteId=post_7");
		assertTrue(deleted.body, deleted.body.contains("erfolgreich gel") && deleted.body.contains("(id=post_7)"));
		assertEquals(0, find("post_7").getNumFound());

		Response available = WebappTestSupport.get("/wordpress/availability");
		assertTrue(available.body, available.body.contains("Service verf"));
	}

	@Test
	public void deletionNeedsAnIdOrAType() throws Exception {
		Response refused = WebappTestSupport.get("/wordpress/delete");
		assertTrue(refused.body, refused.body.contains("Weder der Parameter 'deleteId' noch der Parameter 'type'"));
	}
}
