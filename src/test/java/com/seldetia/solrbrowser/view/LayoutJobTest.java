package com.seldetia.solrbrowser.view;

import static org.junit.Assert.assertTrue;
import static com.seldetia.solrbrowser.start.WebappTestSupport.getBody;

import org.junit.Test;

/**
 * LayoutBB on xhtml/document/layout.jsf: the columns of the cdp "layout" entry pick the template,
 * and a Standardbox of a column shows the document its cargo alias names.
 */
public class LayoutJobTest {

	@Test
	public void layoutColumnsAndBoxesComeFromTheCdpCore() throws Exception {
		String page = getBody("/xhtml/document/layout.jsf");
		// one column: the first template of the schema layout%COUNT%col
		assertTrue(page, page.contains("<p id=\"template\">layout1col</p>"));
		// The rest of the page is cut from column1 onward, so the heading and title must show up
		// at or after that column.
		String column = page.substring(page.indexOf("id=\"column1\""));
		assertTrue(column, column.contains("<h3>Featured topic</h3>"));
		assertTrue(column, column.contains("Fire Extinguishers"));
	}

}
