package com.seldetia.solrbrowser.view.controller;

import static org.junit.Assert.assertEquals;

import com.seldetia.solrbrowser.start.WebappTestSupport;

import org.junit.Test;

/**
 * TreeDocServlet (/treedoc): the next and previous document of a tree entry (cdp core) as JSON.
 */
public class TreeDocServletJobTest {

	@Test
	public void nextAndPreviousDocumentOfTheTree() throws Exception {
		// Both directions use the key nextDocId for the document they found.
		assertEquals("{\"alias\":\"evacuation\",\"nextDocId\":\"docs/fire/evacuation.html\"}",
				post("alias=extinguishers&method=nextTreeDoc"));
		assertEquals("{\"alias\":\"extinguishers\",\"nextDocId\":\"docs/fire/extinguishers.html\"}",
				post("alias=evacuation&method=prevTreeDoc"));
		// the first document of the tree has no previous one: the alias comes back alone
		assertEquals("{\"alias\":\"extinguishers\"}", post("alias=extinguishers&method=prevTreeDoc"));
	}

	@Test
	public void aliasOutsideTheTreeComesBackAlone() throws Exception {
		// An alias not in the tree gets neither neighbour, only its own alias back.
		assertEquals("{\"alias\":\"nosuchentry\"}", post("alias=nosuchentry&method=nextTreeDoc"));
		assertEquals("{\"alias\":\"nosuchentry\"}", post("alias=nosuchentry&method=prevTreeDoc"));
	}

	/**
	 * Posts the form to /treedoc and returns the trimmed body; any status but 200 fails the test.
	 */
	private static String post(String form) throws Exception {
		WebappTestSupport.Response response = WebappTestSupport.post("/treedoc", form, "application/x-www-form-urlencoded");
		assertEquals(response.toString(), 200, response.status);
		return response.body.trim();
	}
}
