/*
 * Predicate that keeps textmarker infos whose document file name equals the given id, ignoring
 * case; instances come from forDocId because the constructor is private.
 */
package com.seldetia.solrbrowser.control.textmarker.impl;

import com.seldetia.solrbrowser.model.textmarker.TextmarkerInfo;

public class TextmarkerDocIdFilter implements ITextmarkerFilter {

    private String docId;

    private TextmarkerDocIdFilter(String docId) {
        this.docId = docId;
    }

    @Override
    public boolean test(TextmarkerInfo info) {
        return docId.equalsIgnoreCase(info.getDocFileName());
    }

    public static TextmarkerDocIdFilter forDocId(String docId) {
        return new TextmarkerDocIdFilter(docId);
    }
}
