/*
 * Predicate that keeps textmarker infos whose user name equals the given author, ignoring case;
 * instances come from forAuthor because the constructor is private.
 */
package com.seldetia.solrbrowser.control.textmarker.impl;

import com.seldetia.solrbrowser.model.textmarker.TextmarkerInfo;

public class TextmarkerAuthorFilter implements ITextmarkerFilter {

    private String authorName;

    private TextmarkerAuthorFilter(String authorName) {
        this.authorName = authorName;
    }

    @Override
    public boolean test(TextmarkerInfo info) {
        return authorName.equalsIgnoreCase(info.getUserName());
    }

    public static TextmarkerAuthorFilter forAuthor(String author) {
        return new TextmarkerAuthorFilter(author);
    }
}
