/*
 * Checks SEO URIs in both directions: a /showdoc path redirects with 302 to the document page with
 * its docId in the query, and that document page names the SEO path as its canonical link.
 */
package com.seldetia.solrbrowser.view.seo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.start.WebappTestSupport;

import org.junit.Test;

/**
 * SeoFilter (/showdoc/*, bean seoUriController, table WEB-INF/seo-uris.txt) and SeoUriBB's canonical link on
 * the document page.
 */
public class SeoFilterJobTest {

	@Test
	public void seoUriLeadsToTheDocumentAndBack() throws Exception {
		WebappTestSupport.Response seo = WebappTestSupport.get("/showdoc/fire-extinguishers");
		assertEquals(seo.toString(), 302, seo.status);
		// The slashes of the docId arrive percent-encoded as %2F in the redirect target.
		assertTrue(seo.toString(), seo.location.endsWith("/solrbrowser/xhtml/document.jsf?docId=docs%2Ffire%2Fextinguishers.html"));

		WebappTestSupport.Response page = WebappTestSupport.get("/xhtml/document.jsf?event=navigation&docId=docs/fire/extinguishers.html");
		assertTrue(page.toString(), page.body.contains("<link rel=\"canonical\" href=\"/solrbrowser/showdoc/fire-extinguishers\" />"));
	}

	@Test
	public void sessionIdOfTheSeoUriStaysBeforeTheQuery() throws Exception {
		// A ;jsessionid path parameter on the SEO URI must stay on the path of the redirect
		// target, before the ?docId query.
		WebappTestSupport.Response seo = WebappTestSupport.get("/showdoc/fire-extinguishers;jsessionid=abc");
		assertEquals(seo.toString(), 302, seo.status);
		assertTrue(seo.toString(), seo.location.endsWith("/solrbrowser/xhtml/document.jsf;jsessionid=abc?docId=docs%2Ffire%2Fextinguishers.html"));
	}
}
