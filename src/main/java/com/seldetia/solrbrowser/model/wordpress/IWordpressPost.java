/*
 * Declares read and write access to a post record: identifier, title, author, content, timestamp,
 * keywords and a name, with content also readable as a stream and the timestamp as a Date.
 */
package com.seldetia.solrbrowser.model.wordpress;

import java.io.InputStream;
import java.util.Date;

public interface IWordpressPost {
    void setId(String id);
    String getId();

    void setTitle(String title);
    String getTitle();

    void setAuthor(String author);
    String getAuthor();

    void setContent(String content);
    String getContent();
    InputStream getContentAsStream();

    void setTimestamp(long timestamp);
    long getTimestamp();
    Date getTimestampAsDate();

    String[] getKeywords();
    void setKeywords(String[] keywords);

    String getSeoName();
    void setSeoName(String seoName);
}
