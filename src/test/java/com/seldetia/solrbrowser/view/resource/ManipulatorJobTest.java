/*
 * Fetches sample documents through the resource servlet and checks each rewrite by substring in
 * the served HTML: added end tags, absolute references, and links turned into text or script
 * calls.
 */
package com.seldetia.solrbrowser.view.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.seldetia.solrbrowser.start.WebappTestSupport.base;
import static com.seldetia.solrbrowser.start.WebappTestSupport.get;
import static com.seldetia.solrbrowser.start.WebappTestSupport.getBody;

import org.junit.Test;

/**
 * The manipulators of resourceController's manipulatorFactoryList (faces-config.xml) change the
 * sample bodies the resource servlet serves (/docs/*).
 */
public class ManipulatorJobTest {

	@Test
	public void selfClosingLinkGetsAnEndTag() throws Exception {
		String body = getBody("/docs/fire/evacuation.html");
		// The expected form is an empty anchor with a separate closing tag.
		assertTrue(body, body.contains("<h2><a name=\"alarm\" id=\"alarm\"></a>When the alarm sounds</h2>"));
	}

	@Test
	public void relativeReferencesPointBelowTheWebapp() throws Exception {
		String body = getBody("/docs/fire/evacuation.html");
		String image = "/docs/fire/evacuation-plan.png";
		// The expected src starts with base(), so the reference must be absolute below the webapp,
		// not relative to the document.
		assertTrue(body, body.contains("<img src=\"" + base() + image + "\""));
		assertTrue(body, body.contains("href=\"" + base() + "/docs/firstaid/reporting.html\">accident report form</a>"));
		// The rewritten image path must also resolve: fetching it answers 200.
		assertEquals(200, get(image).status);
	}

	@Test
	public void linkToADocumentNotInTheIndexBecomesText() throws Exception {
		String body = getBody("/docs/fire/evacuation.html");
		// A link to an unindexed target keeps only its text in a span, while the link to the
		// indexed reporting page becomes an onclick call.
		assertTrue(body, body.contains("The next <span>fire drill</span> is announced"));
		assertTrue(body, body.contains("<a onclick=\"L.doLink('docs/firstaid/reporting.html')\""));
	}

	@Test
	public void videoSourcePointsBelowTheWebapp() throws Exception {
		String body = getBody("/docs/fire/extinguishers.html");
		assertTrue(body, body.contains("<video src=\"" + base() + "/docs/fire/extinguisher-use.mp4\" title="));
	}

}
