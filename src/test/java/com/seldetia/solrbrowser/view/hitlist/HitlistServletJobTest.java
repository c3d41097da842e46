/*
 * Checks /hitlistnav against the hitlist that the last search left in the session. Each post names
 * a docId and a methodName, and the JSON answer is read through its nextDocId field by between.
 * Going next from evacuation and then previous from that result must come back to evacuation. With
 * two rows per page and a full last page, next of the last hit returns that hit itself. The second
 * test adds a setting row and, in finally, deletes it and clears the cache, so later tests get the
 * default paging.
 */
package com.seldetia.solrbrowser.view.hitlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.start.WebappTestSupport;

import org.junit.Test;

/** /hitlistnav (HitlistServlet, bean hitlistController): neighbours in the saved hitlist. */
public class HitlistServletJobTest {

	@Test
	public void givesTheNextAndPreviousDocumentOfTheLastSearch() throws Exception {
		// The search stores the hitlist that the later navigation posts read; without it the
		// servlet has no hitlist.
		assertEquals(200, WebappTestSupport.get("/xhtml/index.jsf?event=newsearch&search=evacuation").status);

		String next = navigate("docs/fire/evacuation.html", "nexthitlist");
		// The previous of the document that next returned must be evacuation again, a round trip
		// over one step.
		String previous = navigate(between(next), "prevhitlist");
		assertTrue(next, !between(next).equals("docs/fire/evacuation.html"));
		assertEquals(previous, "docs/fire/evacuation.html", between(previous));
		assertTrue(next, next.contains("\"search\":\"evacuation\""));
	}

	@Test
	public void nextOfTheLastHitStaysThereWhenTheHitsFillTheLastPage() throws Exception {
		String rows = "com.seldetia.solrbrowser.control.tabcontroller.rows.default";
		WebappTestSupport.newSession();
		WebappTestSupport.loginDemo();
		// Sets the default rows per page to 2 through the settings table, marked valid.
		WebappTestSupport.updateSettings("INSERT INTO DBPROPERTY (PROPERTY_KEY, PROPERTY_VALUE, VALID) VALUES (?, ?, ?)", rows, "2", true);
		try {
			// 4 hits at 2 rows: the second page is the last and ends with the Evacuation Plan
			assertEquals(200, WebappTestSupport.get("/xhtml/index.jsf?cacheclear=true&event=search&search=&type_fqs=Guideline&sort=titleString+desc&start=2").status);
			String next = navigate("docs/fire/evacuation.html", "nexthitlist");
			assertTrue(next, next.contains("\"nextDocId\":\"docs/fire/evacuation.html\""));
		} finally {
			WebappTestSupport.updateSettings("DELETE FROM DBPROPERTY WHERE PROPERTY_KEY = ?", rows);
			// Clears the cache again, so the removed setting no longer applies to later tests.
			WebappTestSupport.get("/xhtml/index.jsf?cacheclear=true");
		}
	}

	private static String navigate(String docId, String method) throws Exception {
		WebappTestSupport.Response response = WebappTestSupport.post("/hitlistnav",
				"docId=" + docId + "&methodName=" + method, "application/x-www-form-urlencoded");
		assertEquals(response.toString(), 200, response.status);
		return response.body;
	}

	private static String between(String json) {
		// 13 is the length of "nextDocId":" including both quotes. For
		// {"nextDocId":"docs/a.html",...} from points at d and the substring ends at the next
		// quote, giving docs/a.html. The prevhitlist answer is read through this same field.
		int from = json.indexOf("\"nextDocId\":\"") + 13;
		return json.substring(from, json.indexOf('"', from));
	}
}
