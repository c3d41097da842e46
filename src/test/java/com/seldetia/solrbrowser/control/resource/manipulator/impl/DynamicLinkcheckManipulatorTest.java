/*
 * Runs DynamicLinkcheckManipulator with the configuration of a facade built over an empty
 * temporary file and with fresh ResourceControllerData. A paragraph with a doLink anchor must come
 * out exactly as it went in.
 */
package com.seldetia.solrbrowser.control.resource.manipulator.impl;

import static org.junit.Assert.assertEquals;

import com.seldetia.solrbrowser.control.resource.ResourceControllerData;
import com.seldetia.solrbrowser.control.resource.manipulator.ManipulatorTestSupport;
import com.seldetia.solrbrowser.start.WebappTestSupport;


import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DynamicLinkcheckManipulatorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void bodyOfADocumentWithoutLinksListIsPassedOnUnchanged() throws Exception {
		DynamicLinkcheckManipulator manipulator = new DynamicLinkcheckManipulator();
		manipulator.setConfig(WebappTestSupport.facade(folder.newFile()).getConfiguration());
		// Fresh data gives the manipulator no list of links, which is the case the test name
		// describes.
		manipulator.setData(new ResourceControllerData());
		String html = "<p>See <a onclick=\"L.doLink('docs/x.html')\" href=\"x.html\">x</a> and more.</p>";
		assertEquals(html, ManipulatorTestSupport.manipulate(manipulator, html));
	}
}
