/*
 * Drives the render page over HTTP: one request sets a value, one toggles a flag, a third reads
 * both back, and a last request clears them and checks they are gone.
 */
package com.seldetia.solrbrowser.view.render;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.seldetia.solrbrowser.start.WebappTestSupport.getBody;

import org.junit.Test;

/**
 * Render values through xhtml/extras/render.xhtml: they outlive the request in the session and are
 * cleared by preRenderView.
 */
public class RenderJobTest {

	@Test
	public void valuesLastForTheSessionUntilCleared() throws Exception {
		// Setting and toggling happen in separate requests, so the read below sees them only if
		// the session carries them over.
		getBody("/xhtml/extras/render.jsf?set=panel&value=wide");
		getBody("/xhtml/extras/render.jsf?toggle=panel");
		String page = getBody("/xhtml/extras/render.jsf?key=panel");
		assertTrue(page, page.contains("value: wide"));
		assertTrue(page, page.contains("toggled on"));

		page = getBody("/xhtml/extras/render.jsf?clear=true&key=panel");
		assertTrue(page, page.contains("value: </p>"));
		assertFalse(page, page.contains("toggled on"));
	}

}
