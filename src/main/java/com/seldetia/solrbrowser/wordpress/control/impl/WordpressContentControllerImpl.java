package com.seldetia.solrbrowser.wordpress.control.impl;

import com.seldetia.solrbrowser.model.impl.FieldKeys;
import com.seldetia.solrbrowser.model.query.SHIHitItem;
import com.seldetia.solrbrowser.wordpress.model.impl.WordpressContent;

/**
 * Reads the indexed wordpress content from the fulltext index of the set search controller; each
 * hit becomes a {@link WordpressContent} with the index fields id, type, title and text (the
 * fields the wordpress indexer and its html finalizer write).
 */
public class WordpressContentControllerImpl extends WordpressContentController<WordpressContent> {

    private static final String FIELD_TYPE = "type";
    private static final String FIELD_TITLE = "title";
    private static final String FIELD_TEXT = "text";

    /**
     * The id comes from the shared fulltext id key. The full field map is passed along so the
     * content keeps every indexed field.
     */
    @Override
    protected WordpressContent convertHitItemToWordpressContent(SHIHitItem hitItem) {
        return new WordpressContent(getString(hitItem, FieldKeys.FTS_ID), getString(hitItem, FIELD_TYPE),
                getString(hitItem, FIELD_TITLE), getString(hitItem, FIELD_TEXT), hitItem.getFieldValuesListMap());
    }

    /**
     * A missing field gives null rather than the text "null". Only the first value of a
     * multi-valued field is used.
     */
    private String getString(SHIHitItem hitItem, String field) {
        Object value = hitItem.getFirstValue(field);
        return value == null ? null : String.valueOf(value);
    }
}
