/*
 * Drives the feedback page as demo: a document page offers both forms, and reporting the
 * extinguishers form done removes it from the offer and turns that document's form flag to false.
 * A new session that logs in again still has it withheld, so the mark outlives the session.
 * cleanUp runs both before and after the test, logging out and deleting the done file in the temp
 * folder, so no done mark carries over from an earlier run. The cookie store of the default
 * CookieManager stands for the browser session.
 */
package com.seldetia.solrbrowser.view.feedback;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.start.WebappTestSupport;
import com.seldetia.solrbrowser.util.impl.FileUtil;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;

/**
 * Feedback forms through xhtml/extras/feedback.xhtml: a form reported as done is no longer offered, for a
 * logged-in user also in later sessions (the done file).
 */
public class FeedbackJobTest {

	private static final String FORM = "application/x-www-form-urlencoded";
	/**
	 * Reports forms/extinguishers.html as filled in successfully by demo; the later checks show
	 * kit.html stays offered, so only the named form is marked.
	 */
	private static final String DONE = "?feedback_url=../forms/extinguishers.html&feedback_success=true&feedback_user=demo";

	@After
	public void cleanUp() throws Exception {
		WebappTestSupport.get("/xhtml/login.jsf?logout=true");
		// The done file holds the marks that last across sessions; deleting it makes the
		// extinguishers form offered again.
		Files.deleteIfExists(Paths.get(FileUtil.getTempDir(), "solrbrowser", "feedbacks-done.ini"));
	}

	@Test
	public void doneFormsAreNoLongerOffered() throws Exception {
		// Also run first, so a done file left by an aborted earlier run cannot hide the form and
		// fail the first assertion.
		cleanUp();
		newSession();
		WebappTestSupport.post("/xhtml/login.jsf", "username=demo&password=demo", FORM);
		String page = get("?doc=docs/fire/extinguishers.html");
		assertTrue(page, page.contains("forms/extinguishers.html"));
		assertTrue(page, page.contains("forms/kit.html"));
		assertTrue(page, page.contains("form for docs/fire/extinguishers.html: true"));

		page = get(DONE);
		assertFalse(page, page.contains("forms/extinguishers.html"));
		assertTrue(page, page.contains("forms/kit.html"));
		page = get("?doc=docs/fire/extinguishers.html");
		assertTrue(page, page.contains("form for docs/fire/extinguishers.html: false"));

		// Dropping the cookies ends the server session, so only the done file can keep the form
		// withheld from here on.
		newSession();
		WebappTestSupport.post("/xhtml/login.jsf", "username=demo&password=demo", FORM);
		page = get("?doc=docs/fire/extinguishers.html");
		assertFalse(page, page.contains("forms/extinguishers.html"));
		assertTrue(page, page.contains("forms/kit.html"));
	}

	/**
	 * Casts the JVM-wide default handler, so it needs a CookieManager installed as CookieHandler
	 * default, or it throws ClassCastException.
	 */
	private static void newSession() {
		((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
	}

	private static String get(String query) throws Exception {
		return WebappTestSupport.getBody("/xhtml/extras/feedback.jsf" + query);
	}
}
