package com.seldetia.solrbrowser.control.category.impl;

import static org.junit.Assert.assertTrue;
import static com.seldetia.solrbrowser.start.WebappTestSupport.getBody;

import com.seldetia.solrbrowser.start.WebappTestSupport;

import org.junit.After;
import org.junit.Test;

/**
 * xhtml/search/category.jsf: a logged-in user saves a category of a document (categoryAutosuggestBB.save, which adds
 * the stored document again with the category to the fts core); the page and the category facet of the extended
 * search show it. The sample category is saved back afterwards.
 */
public class CategoryJobTest {

	private static final String PAGE = "/xhtml/search/category.jsf?docId=docs/firstaid/recovery.html";

	@After
	public void saveSampleCategory() throws Exception {
		// Logs in again before restoring the sample category, so the save request is made as the
		// demo user.
		WebappTestSupport.loginDemo();
		assertTrue(getBody(PAGE + "&action=save&category=First+aid").contains("<li>First aid</li>"));
	}

	@Test
	public void savedCategoryIsListedAndFaceted() throws Exception {
		// Starts from a fresh session before logging in.
		WebappTestSupport.newSession();
		WebappTestSupport.loginDemo();
		String page = getBody(PAGE + "&action=save&category=Training");
		assertTrue(page, page.contains("<li>Training</li>"));
		// Loading without an action shows that the category was stored, not only echoed back by
		// the save response.
		page = getBody(PAGE);
		assertTrue(page, page.contains("<li>Training</li>"));

		page = getBody("/xhtml/search/extended.jsf?event=search&search=&category=Training");
		// The count of 1 expects this document to be the only one with the category Training.
		assertTrue(page, page.contains("category=Training\">Training</a> (1)"));
		assertTrue(page, page.contains("docId=docs/firstaid/recovery.html\">Recovery Position</a>"));
	}
}
