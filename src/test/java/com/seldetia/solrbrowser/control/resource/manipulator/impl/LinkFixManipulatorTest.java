/*
 * LinkFixManipulator gives a self-closing anchor a separate end tag and keeps the space before the
 * "/". It closes the elements still open at the end in reverse order, p then div, and leaves br
 * unclosed.
 */
package com.seldetia.solrbrowser.control.resource.manipulator.impl;

import static org.junit.Assert.assertEquals;

import com.seldetia.solrbrowser.control.resource.manipulator.AResourceManipulator;
import com.seldetia.solrbrowser.control.resource.manipulator.ManipulatorTestSupport;

import org.junit.Test;

public class LinkFixManipulatorTest {

	@Test
	public void selfClosingLinksGetAnEndTagAndOpenTagsAreClosedAtTheEnd() throws Exception {
		String out = ManipulatorTestSupport.manipulate(new LinkFixManipulator(),
				"<div><p>see <a href=\"docs/x.htm\" class=\"home\" /> and <b>more</b><br>");
		assertEquals("<div><p>see <a href=\"docs/x.htm\" class=\"home\" ></a> and <b>more</b><br></p></div>", out);
	}

	@Test
	public void aStrayEndTagLeavesTheRestOfTheDocument() throws Exception {
		String html = "<div><p>see</span> more</p><p>and the end</p></div>";
		// The stray span end tag matches no open element, and the whole input, including the later
		// paragraph, comes back unchanged.
		assertEquals(html, ManipulatorTestSupport.manipulate(new LinkFixManipulator(), html));
	}
}
