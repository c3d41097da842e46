package com.seldetia.solrbrowser.wordpress.model.indexer;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * This class represents a message that the indexer services answer with. It
 * is written to the response as a html tag with the given style class.
 */
public class IndexerResponseMessage {

    /**
     * The html tags a message can be written in
     */
    public enum HTMLTag {
        DIV, SPAN
    }

    /**
     * the html tag that defines the highlighting
     */
    private final HTMLTag tag;

    /**
     * the text to print
     */
    private final String text;

    /**
     * the style classes attached to the tag
     */
    private final Set<String> styleClasses = new HashSet<String>();

    /**
     * @param tag
     *            the html tag that defines the highlighting
     * @param text
     *            the text to print
     * @param styleClass
     *            the style class that should be attached to the tag
     */
    public IndexerResponseMessage(final HTMLTag tag, final String text, final String styleClass) {
        this.tag = tag;
        this.text = text;
        // The set starts with exactly this class; a null styleClass is stored as a null element.
        this.styleClasses.add(styleClass);
    }

    public HTMLTag getTag() {
        return tag;
    }

    public String getText() {
        return text;
    }

    /**
     * Returns the live set, so classes can be added after construction. HashSet order is
     * unspecified, so several classes may come out in any order.
     */
    public Collection<String> getStyleClasses() {
        return styleClasses;
    }
}
