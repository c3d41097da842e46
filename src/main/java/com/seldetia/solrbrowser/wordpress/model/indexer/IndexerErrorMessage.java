package com.seldetia.solrbrowser.wordpress.model.indexer;

/**
 * This class represents an error that occurred during the usage of the indexer
 */
public class IndexerErrorMessage extends IndexerResponseMessage {

    /**
     * @param tag
     *            the html tag that defines the highlighting
     * @param text
     *            the text to print
     */
    public IndexerErrorMessage(final HTMLTag tag, final String text) {
        // Every error message carries the fixed third argument "error"; only the tag and text
        // vary.
        super(tag, text, "error");
    }
}
