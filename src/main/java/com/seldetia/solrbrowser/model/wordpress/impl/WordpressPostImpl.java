/*
 * Mutable holder behind IWordpressPost. Values come in through the six-argument constructor or the
 * setters and are returned as stored, while getContentAsStream and getTimestampAsDate build new
 * views of the content and timestamp on each call.
 */
package com.seldetia.solrbrowser.model.wordpress.impl;

import com.seldetia.solrbrowser.model.wordpress.IWordpressPost;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * A post read from WordPress: id, title, author, html content, publication time (milliseconds,
 * -1 if unknown), tags as keywords and the name used in its seo url.
 */
public class WordpressPostImpl implements IWordpressPost {

    private String id;
    private String title;
    private String content;
    private String author;
    private long timestamp;
    private String[] keywords;
    /**
     * The constructor does not set this, so it stays null until setSeoName is called.
     */
    private String seoName;

    /**
     * Leaves seoName null; the strings and the keyword array are kept as passed, with no copy and
     * no null check.
     */
    public WordpressPostImpl(String id, String title, String content, String author, long timestamp, String[] keywords) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.author = author;
        this.timestamp = timestamp;
        this.keywords = keywords;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setAuthor(String author) {
        this.author = author;
    }

    @Override
    public String getAuthor() {
        return author;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String getContent() {
        return content;
    }

    /**
     * The content as UTF-8 bytes; an empty stream for no content.
     */
    @Override
    public InputStream getContentAsStream() {
        // Builds a fresh stream on every call, so each caller reads from the first byte; null
        // content gives zero bytes instead of failing.
        return new ByteArrayInputStream(content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public Date getTimestampAsDate() {
        // A new Date on every call; the unknown marker -1 becomes one millisecond before the
        // epoch, 1969-12-31 23:59:59.999 UTC, not null.
        return new Date(timestamp);
    }

    @Override
    public String[] getKeywords() {
        // Returns the stored array itself, so a caller that changes its elements changes this
        // post.
        return keywords;
    }

    @Override
    public void setKeywords(String[] keywords) {
        this.keywords = keywords;
    }

    @Override
    public String getSeoName() {
        return seoName;
    }

    @Override
    public void setSeoName(String seoName) {
        this.seoName = seoName;
    }
}
