/*
 * Resolves every external entity a SAX parser requests to empty content, whatever its public or
 * system id.
 */
package com.seldetia.logger.util;

import java.io.IOException;
import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The Class EmptyEntityResolver.
 */
public class EmptyEntityResolver implements EntityResolver {
    
    /*
     * (non-Javadoc)
     * @see
     * org.xml.sax.EntityResolver#resolveEntity(java.lang.String,
     * java.lang.String)
     */
    @Override
    public InputSource resolveEntity(final String publicId, final String systemId)
            throws SAXException, IOException {
        // Returning null here would let the parser fetch the system id itself, while an empty
        // reader gives it nothing to read.
        return new InputSource(new StringReader(""));
    }
}
