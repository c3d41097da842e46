package com.seldetia.solrbrowser.control.search.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.seldetia.solrbrowser.start.WebappTestSupport.getBody;

import com.seldetia.solrbrowser.start.WebappTestSupport;
import com.seldetia.solrbrowser.util.impl.FileUtil;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/** xhtml/user/searchagent.jsf (searchAgentController): a user's named searches saved, renamed, deleted and run again. */
public class SearchAgentJobTest {

	private static final String PAGE = "/xhtml/user/searchagent.jsf";

	@Test
	public void namedSearchesAreSavedRenamedDeletedAndRunAgain() throws Exception {
		WebappTestSupport.newSession();
		// The new session is not logged in and uses defaultuser's file. Deleting it makes the ids
		// start at 1.
		Files.deleteIfExists(Paths.get(FileUtil.getTempDir(), "solrbrowser-searchagent", "defaultuser.csv"));
		getBody(PAGE + "?action=save&searchName=Fire&search=fire");
		String page = getBody(PAGE + "?action=save&searchName=Kit&search=kit");
		assertEquals(page, "1:Fire|2:Kit", searches(page));
		// A name in use is refused even with a different search.
		page = getBody(PAGE + "?action=save&searchName=Kit&search=aid");
		assertTrue(page, page.contains("Der Name wird bereits verwendet."));

		// Renaming keeps the entry's id and place.
		assertEquals("1:Fire alarm|2:Kit", searches(getBody(PAGE + "?action=update&id=1&searchName=Fire+alarm")));
		// the entries after a deleted one move up
		page = getBody(PAGE + "?action=delete&id=1");
		assertEquals(page, "1:Kit", searches(page));
		// a search saved with an empty search term is listed, and so are those after it
		assertEquals("1:Kit|2:Empty", searches(getBody(PAGE + "?action=save&searchName=Empty&search=")));

		// run again by a logged-in user (the sample kit is no demo document)
		WebappTestSupport.loginDemo();
		String hits = getBody("/xhtml/index.jsf?event=newsearch&search=kit");
		// The saved link runs its search again as a new search.
		assertTrue(page, page.contains("href=\"../index.jsf?event=newsearch&amp;search=kit\">Kit</a>"));
		assertTrue(hits, hits.contains("First Aid Kit</a>"));
	}

	/**
	 * Turns "<li>1: <a>Fire</a></li>…" into "1:Fire|2:Kit"; substring(1) drops the leading "|". An
	 * empty list makes it throw.
	 */
	private static String searches(String page) {
		return page.replaceAll("(?s).*<ul id=\"searches\">(.*?)</ul>.*", "$1").replaceAll("(?s)\\s*<li>(\\d+): <a[^>]*>([^<]*)</a>[^<]*</li>", "|$1:$2")
				.trim().substring(1);
	}
}
