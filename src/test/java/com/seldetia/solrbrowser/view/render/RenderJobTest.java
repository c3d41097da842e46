package com.seldetia.solrbrowser.view.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.start.WebappTestSupport;

import org.junit.Test;

/**
 * Render values through xhtml/extras/render.xhtml: they outlive the request in the session and are
 * cleared by preRenderView.
 */
public class RenderJobTest {

	@Test
	public void valuesLastForTheSessionUntilCleared() throws Exception {
		get("/xhtml/extras/render.jsf?set=panel&value=wide");
		get("/xhtml/extras/render.jsf?toggle=panel");
		String page = get("/xhtml/extras/render.jsf?key=panel");
		assertTrue(page, page.contains("value: wide"));
		assertTrue(page, page.contains("toggled on"));

		page = get("/xhtml/extras/render.jsf?clear=true&key=panel");
		assertTrue(page, page.contains("value: </p>"));
		assertFalse(page, page.contains("toggled on"));
	}

	private static String get(String path) throws Exception {
		WebappTestSupport.Response response = WebappTestSupport.get(path);
		assertEquals(response.toString(), 200, response.status);
		return response.body;
	}
}
