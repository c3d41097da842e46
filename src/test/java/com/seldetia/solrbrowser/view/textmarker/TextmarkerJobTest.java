package com.seldetia.solrbrowser.view.textmarker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.seldetia.solrbrowser.start.WebappTestSupport.getBody;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * /textmarker saves the markings of a sample document (document found by its tree alias), lists
 * them by document, the body of the document carries them (TextmarkerInfoManipulator), and saving
 * an empty list removes them.
 */
public class TextmarkerJobTest {

	private static final String MARKING = "[[\"span\",\"Check the pressure gauge\",\"/html/body/p[1]\",\"0\",\"24\","
			+ "\"\",\"\",\"\",\"monthly\",\"yellow\",\"1\",\"0\",\"\",\"\"]]";

	@Test
	public void savedMarkingIsListedShownInTheBodyAndRemoved() throws Exception {
		assertEquals("\u0001", getBody("/textmarker?action=save&alias=kit&markerInfo=" + URLEncoder.encode(MARKING, StandardCharsets.UTF_8.name())));
		assertEquals(MARKING, getBody("/textmarker?markersdoc=docs/firstaid/kit.html"));
		String body = getBody("/docs/firstaid/kit.html");
		assertTrue(body, body.contains("<div class=\"documentDisplay\" data-textmarker-info=\"" + MARKING.replace("\"", "&quot;") + "\" >"));

		assertEquals("\u0001", getBody("/textmarker?action=save&alias=kit&markerInfo=%5B%5D"));
		assertEquals("[]", getBody("/textmarker?markersdoc=docs/firstaid/kit.html"));
		body = getBody("/docs/firstaid/kit.html");
		assertTrue(body, body.contains("<div class=\"documentDisplay\" data-textmarker-info=\"[]\" >"));
	}

}
