package com.seldetia.solrbrowser.wordpress.model.impl;

import com.seldetia.solrbrowser.wordpress.model.IWordpressContent;

import java.util.List;
import java.util.Map;

/**
 * One indexed wordpress content element (a post, page or custom type), as read from the fulltext
 * index: id, type, title and text, plus all fields of the index document.
 */
public class WordpressContent implements IWordpressContent {

    private final String id;
    private final String type;
    private final String title;
    private final String text;
    /**
     * Kept as passed, not copied: changes the caller makes to the map show through getFields.
     */
    private final Map<String, List<Object>> fields;

    /**
     * Nothing is checked; any argument may be null.
     */
    public WordpressContent(String id, String type, String title, String text, Map<String, List<Object>> fields) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.text = text;
        this.fields = fields;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    /**
     * @return the html text of the content
     */
    public String getText() {
        return text;
    }

    /**
     * @return all fields of the index document by field name, e.g. those filled by the wordpress to
     *         solr mapping
     */
    public Map<String, List<Object>> getFields() {
        return fields;
    }
}
