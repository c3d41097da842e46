/* Stand-in for DaisyDiff's XslFilter, which no registry serves: puts an XSL stylesheet from the
 * class path in front of a SAX consumer, using the JDK's own XSLT. */
package org.outerj.daisy.diff;

import java.net.URL;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.ContentHandler;

public class XslFilter {

	/**
	 * Returns a handler whose events are transformed by the stylesheet at xslPath (a class path
	 * resource) and passed on to consumer; without that resource the events go to consumer as they are.
	 */
	public ContentHandler xsl(ContentHandler consumer, String xslPath) throws TransformerConfigurationException {
		URL xsl = XslFilter.class.getClassLoader().getResource(xslPath);
		if (xsl == null) {
			return consumer;
		}
		SAXTransformerFactory factory = (SAXTransformerFactory) TransformerFactory.newInstance();
		TransformerHandler filter = factory.newTransformerHandler(new StreamSource(xsl.toExternalForm()));
		filter.setResult(new SAXResult(consumer));
		return filter;
	}
}
