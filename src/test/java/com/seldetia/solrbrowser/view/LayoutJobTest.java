package com.seldetia.solrbrowser.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.start.WebappTestSupport;

import org.junit.Test;

/**
 * LayoutBB on xhtml/document/layout.jsf: the columns of the cdp "layout" entry pick the template,
 * and a Standardbox of a column shows the document its cargo alias names.
 */
public class LayoutJobTest {

	@Test
	public void layoutColumnsAndBoxesComeFromTheCdpCore() throws Exception {
		String page = get("/xhtml/document/layout.jsf");
		// one column: the first template of the schema layout%COUNT%col
		assertTrue(page, page.contains("<p id=\"template\">layout1col</p>"));
		String column = page.substring(page.indexOf("id=\"column1\""));
		assertTrue(column, column.contains("<h3>Featured topic</h3>"));
		assertTrue(column, column.contains("Fire Extinguishers"));
	}

	private static String get(String path) throws Exception {
		WebappTestSupport.Response response = WebappTestSupport.get(path);
		assertEquals(response.toString(), 200, response.status);
		return response.body;
	}
}
