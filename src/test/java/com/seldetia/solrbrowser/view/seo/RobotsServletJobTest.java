/*
 * Fetches /robots.txt and checks its status, the wildcard user agent, and a sitemap line built
 * from the webapp's base URL.
 */
package com.seldetia.solrbrowser.view.seo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.start.WebappTestSupport;

import org.junit.Test;

/**
 * RobotsServlet: the webapp's robots.txt with the sitemap URL filled in.
 */
public class RobotsServletJobTest {

	@Test
	public void robotsTxtNamesTheSitemapOfThisHost() throws Exception {
		WebappTestSupport.Response response = WebappTestSupport.get("/robots.txt");
		assertEquals(response.toString(), 200, response.status);
		assertTrue(response.body, response.body.contains("User-agent: *"));
		// The sitemap URL is expected with base() as prefix, so it must be absolute.
		assertTrue(response.body, response.body.contains("Sitemap: " + WebappTestSupport.base() + "/sitemap.xml"));
	}
}
