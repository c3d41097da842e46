package com.seldetia.solrbrowser.wordpress.view.indexer;

import com.seldetia.solrbrowser.wordpress.model.indexer.IndexerResponseMessage;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

/**
 * Response writer that is capable of responding to client requests to the
 * indexer service.
 */
public class WordpressResponseWriter {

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
    public WordpressResponseWriter(final HttpServletResponse response) {
        this.response = response;
        // Output is only buffered here; nothing reaches the client before finalizeResponse.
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
    public void writeTag(final IndexerResponseMessage.HTMLTag tag, final String text,
                    final Collection<String> styleClasses) {

        String tagString;

        // A null tag throws a NullPointerException here; DIV and any unlisted tag give a div.
        switch (tag) {

            case SPAN:
                tagString = "span";
                break;

            case DIV:
            default:
                tagString = "div";
        }

        toWrite.append("<");
        toWrite.append(tagString);

        if (styleClasses != null) {

            // Each class is followed by a space, e.g. class="a b "; an empty collection gives
            // class="".
            toWrite.append(" class=\"");
            for (String styleClass : styleClasses) {
                toWrite.append(styleClass);
                toWrite.append(" ");
            }
            toWrite.append("\"");
        }

        toWrite.append(">");
        // Text is appended unescaped, so markup in it is rendered as HTML.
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
    public void writeTag(final IndexerResponseMessage.HTMLTag tag, final String text, final String styleClass) {

        // This overload always writes a class attribute; a null class is printed as the word null.
        Set<String> styleClasses = new HashSet<String>();
        styleClasses.add(styleClass);
        this.writeTag(tag, text, styleClasses);
    }

    /**
     * Writes the given response message to the current result of the response,
     * using the tag, text and style classes of the message.
     * 
     * @param msg
     *            the message to print to the http response
     */
    public void writeMessage(final IndexerResponseMessage msg) {

        this.writeTag(msg.getTag(), msg.getText(), msg.getStyleClasses());
    }

    /**
     * Finalizes the current response and writes it to the output stream of the
     * given response
     */
    public void finalizeResponse() {

        // The buffer is never cleared, so each call writes everything collected so far again.
        try {
            // Lets pages from any origin read this response.
            response.addHeader("Access-Control-Allow-Origin", "*");
            response.getWriter().write(toWrite.toString());
            // Set after the body, so it only takes effect while the response is not yet committed.
            response.setStatus(HttpServletResponse.SC_OK);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
