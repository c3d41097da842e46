package com.seldetia.solrbrowser.wordpress.view.indexer;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

/**
 * Response writer that is capable of responding to client requests to the
 * indexer service.
 */
public class IndexResponseWriter {

    /**
     * Tells whenever a html div-tag should be created during the response
     * writing
     */
    public static final int DIV_TAG = 0;

    /**
     * Tells whenever a html span-tag should be created during the response
     * writing
     */
    public static final int SPAN_TAG = 1;

    /**
     * http response to be written to
     */
    private HttpServletResponse response;

    /**
     * current response to be written to the output stream
     */
    private StringBuilder toWrite;

    /**
     * Creates a new response writer for the specified http response
     * 
     * @param response
     *            response to write output to
     */
    public IndexResponseWriter(final HttpServletResponse response) {
        this.response = response;
        this.toWrite = new StringBuilder();
    }

    /**
     * writes the given text to the response and marks the bounds of the text in
     * a html div- or span-tag.
     * 
     * @param tag
     *            the html tag that defines the highlighting (either span or
     *            div)
     * @param text
     *            the text to print
     * @param styleClasses
     *            the style classes that should be attached to the tag. Use null
     *            to not add a class attribute.
     */
    public void writeTag(final int tag, final String text, final Collection<String> styleClasses) {

        String tagString;

        // Any value other than SPAN_TAG, including unknown ints, falls back to div.
        switch (tag) {

        case SPAN_TAG:
            tagString = "span";
            break;

        case DIV_TAG:
        default:
            tagString = "div";
        }

        toWrite.append("<");
        toWrite.append(tagString);

        // Each class is followed by a space, so {"a","b"} gives class="a b " with a trailing
        // space. An empty collection gives class="".
        if (styleClasses != null) {

            toWrite.append(" class=\"");
            for (String styleClass : styleClasses) {
                toWrite.append(styleClass);
                toWrite.append(" ");
            }
            toWrite.append("\"");
        }

        toWrite.append(">");
        // Text and class names are appended verbatim, without HTML escaping.
        toWrite.append(text);
        toWrite.append("</");
        toWrite.append(tagString);
        toWrite.append(">");
    }

    /**
     * writes the given text to the response and marks the bounds of the text in
     * a html div- or span-tag.
     * 
     * @param tag
     *            the html tag that defines the highlighting (either span or
     *            div)
     * @param text
     *            the text to print
     * @param styleClass
     *            the style class that should be attached to the tag
     */
    public void writeTag(final int tag, final String text, final String styleClass) {

        // A null styleClass becomes a set holding null, which writes class="null ". It never
        // suppresses the attribute.
        Set<String> styleClasses = new HashSet<String>();
        styleClasses.add(styleClass);
        this.writeTag(tag, text, styleClasses);
    }

    /**
     * Finalizes the current response and writes it to the output stream of the
     * given response
     */
    public void finalizeResponse() {

        try {
            // The header is added before the body is written. The wildcard lets pages from any
            // origin read the response.
            response.addHeader("Access-Control-Allow-Origin", "*");
            // The buffer is not cleared, so calling finalizeResponse twice writes the same content
            // again.
            response.getWriter().write(toWrite.toString());

        } catch (IOException e) {
            // The failure is only printed; the caller is not told that the write failed.
            e.printStackTrace();
        }
    }
}
