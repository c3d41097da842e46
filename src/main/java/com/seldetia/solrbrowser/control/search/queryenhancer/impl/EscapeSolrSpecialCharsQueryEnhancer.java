package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.control.search.impl.SolrEscapeSyntaxChars;

/**
 * <p>
 * This is a configured Escape search Syntax Chars Query Enhancer.
 * 
 *
 */
public class EscapeSolrSpecialCharsQueryEnhancer extends EscapeSearchSyntaxSpecialCharsQueryEnhancer {

    /**
     * Default constructor; sets name and escape characters.
     */
    public EscapeSolrSpecialCharsQueryEnhancer() {
        // Only a name and a character set are supplied; the escaping behavior comes from the
        // superclass.
        setName("EscapeSolrSpecialCharsQueryEnhancer");
        setEscapeSyntaxCharacters(new SolrEscapeSyntaxChars());
    }

}
