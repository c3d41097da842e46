/* Stand-in for DaisyDiff's HtmlCleaner, which no registry serves: hands the parsing on to
 * html5diff's NekoHtmlParser (ch.sbb.html5diff on Maven Central). */
package org.outerj.daisy.diff;

import java.io.IOException;

import org.outerj.daisy.diff.helper.NekoHtmlParser;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class HtmlCleaner {

	/** Parses possibly malformed HTML and sends it as SAX events to the handler. */
	public void cleanAndParse(InputSource source, ContentHandler handler) throws IOException, SAXException {
		new NekoHtmlParser().parse(source, handler);
	}
}
