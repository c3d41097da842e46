/*
 * Runs three document manipulators over small HTML inputs and checks the exact markup they
 * produce. The footnote case first reads a page the running webapp serves through getBody, then,
 * like the other two cases, builds a manipulator directly. Each direct case goes through the
 * private manipulate helper, which attaches ResourceControllerData only when one is given and
 * streams the HTML through ManipulatorTestSupport.
 */
package com.torsanex.solrbrowser.control.resource.manipulator.factory.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.seldetia.solrbrowser.start.WebappTestSupport.getBody;

import com.seldetia.solrbrowser.control.resource.ResourceControllerData;
import com.seldetia.solrbrowser.control.resource.manipulator.AResourceManipulator;
import com.seldetia.solrbrowser.control.resource.manipulator.ManipulatorTestSupport;
import com.seldetia.solrbrowser.control.search.ISearchController;
import com.seldetia.solrbrowser.start.WebappTestSupport;
import com.torsanex.solrbrowser.control.resource.manipulator.impl.TorsanexDynamicLinkcheckManipulator;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.Test;

/**
 * The customer's document manipulators as the factories of faces/auth.xml hand them to the
 * resource controller: the footnote one in the body the resource servlet serves, the others streamed
 * on piped streams as the ManipulatorPipe does.
 */
public class TorsanexManipulatorFactoriesTest {

	@Test
	public void footnoteOfTheBodyBecomesASpanWithTheEscapedTextAsDataAttribute() throws Exception {
		// the footnote factory is in resourceController's manipulatorFactoryList (faces-config.xml)
		String body = getBody("/docs/firstaid/reporting.html");
		// The footnote's own text is HTML-escaped into the data-footnote attribute, so "<b>"
		// arrives as "&lt;b&gt;", and the id "1" is used both as the span id and as the visible
		// marker.
		assertTrue(body, body.contains("five years<span class=\"footnote\" id=\"1\"><span class=\"fnid\">1</span>"
				+ "<span class=\"fn\" data-footnote=\"as the rules on &lt;b&gt;accident records&lt;/b&gt; require\"></span></span> and checks"));
		// without an id the marker is "*"
		assertTrue(manipulate((AResourceManipulator) new TorsanexFootnoteManipulatorFactory().getManipulator(), null,
				"<p>a<footnote>b</footnote></p>").contains("<span class=\"fnid\">*</span>"));
	}

	@Test
	public void cssContainerAddsScriptsAndContainerOnlyToWholeDocuments() throws Exception {
		String html = "<html><head><title>t</title></head><body class=\"x\"><p>x</p></body></html>";
		ResourceControllerData whole = new ResourceControllerData();
		// A fresh ResourceControllerData with onlyBody left unset makes the manipulator treat the
		// input as a whole document.
		String out = manipulate((AResourceManipulator) new TorsanexCSSContainerManipulatorFactory().getManipulator(), whole, html);
		assertTrue(out, out.contains("<script text=\"text/javascript\" src=\"../resources/js/kunde.js\"></script>"));
		assertTrue(out, out.contains("href=\"../resources/css/product.css\"></head>"));
		// The body keeps its existing class="x" and gets the container id and class added after
		// it.
		assertTrue(out, out.contains("<body class=\"x\" id=\"contentContainer\" class=\"col-12\"><p>x</p></body>"));

		ResourceControllerData body = new ResourceControllerData();
		body.setOnlyBody(true);
		// With onlyBody set, the output must equal the input character for character, so nothing
		// is added.
		assertEquals(html, manipulate((AResourceManipulator) new TorsanexCSSContainerManipulatorFactory().getManipulator(), body, html));
	}

	@Test
	public void selfClosedLinkToAMissingDocumentBecomesAClosedSpan() throws Exception {
		TorsanexDynamicLinkcheckManipulator manipulator = new TorsanexDynamicLinkcheckManipulator();
		manipulator.setConfig(WebappTestSupport.settings());
		// no hit: neither linked document is in the index
		manipulator.setSearchController((ISearchController) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ISearchController.class }, (p, m, a) -> null));
		ResourceControllerData data = new ResourceControllerData();
		// The proxy answers null to every ISearchController call, so neither listed link target is
		// found in the index.
		data.setAllLinks(Arrays.asList("gone.htm", "lost.htm"));
		String out = manipulate(manipulator, data, "<p><a href=\"javascript:go('x', 'gone.htm', '')\"/> and "
				+ "<a href=\"javascript:go('x', 'lost.htm', '')\">lost</a></p>");
		// Both anchors are replaced by a span and their content is kept: the self-closed one
		// becomes an empty span, the other keeps its text "lost".
		assertEquals("<p><span></span> and <span>lost</span></p>", out);
	}

	private static String manipulate(AResourceManipulator manipulator, ResourceControllerData data, String html) throws Exception {
		// A null data object skips setData, as in the footnote case, which runs with no data at
		// all.
		if (data != null) {
			manipulator.setData(data);
		}
		return ManipulatorTestSupport.manipulate(manipulator, html);
	}
}
