package com.seldetia.solrbrowser.view.exception.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.start.WebappTestSupport;
import com.seldetia.solrbrowser.start.WebappTestSupport.Response;

import org.junit.Test;

/** An exception no page catches: SHIExceptionHandler redirects to xhtml/error.jsf, which shows it (errorMessageBB);
 * one of a servlet reaches the container, which answers 500. */
public class ErrorPageJobTest {

	@Test
	public void uncaughtExceptionIsShownOnTheErrorView() throws Exception {
		WebappTestSupport.newSession();
		// a sort direction that is no SortOrder constant fails in ParamSortQueryEnhancer
		Response failed = WebappTestSupport.get("/xhtml/index.jsf?event=newsearch&search=&sort=title+up");
		// The handler answers with a redirect rather than the error page itself, so the status is
		// checked before the error view is read.
		assertEquals(failed.toString(), 302, failed.status);
		assertTrue(failed.location, failed.location.endsWith("/solrbrowser/xhtml/error.jsf"));
		// The error view is read in the same session as the failed request.
		String page = WebappTestSupport.getBody("/xhtml/error.jsf");
		assertTrue(page, page.contains("No enum constant com.seldetia.solrbrowser.model.query.SHIQueryType.SortOrder.up"));
	}

	@Test
	public void exceptionOfAServletIsNoSuccess() throws Exception {
		WebappTestSupport.newSession();
		// no search yet: the hitlist navigation has no hitlist and fails (SHIRequestLoggerFilter passes it on)
		Response failed = WebappTestSupport.post("/hitlistnav", "docId=docs/fire/evacuation.html&methodName=nexthitlist",
				"application/x-www-form-urlencoded");
		// This is the container's 500, not the redirect to error.jsf that a failing page gets.
		assertEquals(failed.toString(), 500, failed.status);
	}
}
