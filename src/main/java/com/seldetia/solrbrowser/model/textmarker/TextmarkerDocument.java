/*
 * Mutable description of one marked document: its content, identity (id, alias, file name,
 * collection, anchor, title, version) and an item counter. The counter is the only value used for
 * ordering. TextmarkerInfo.createTextmarkerInfoObject copies the identity fields from here into
 * each marking it builds.
 */
package com.seldetia.solrbrowser.model.textmarker;

/********************************************
 *
 * Class for t2tm document items
 *
 ********************************************/
public class TextmarkerDocument implements Comparable<TextmarkerDocument> {
    private String  content;
    private String  docId;
    private String  alias;
    private String  docFileName;
    private String  colName;
    private String  docAnchor;
    private String  docTitle;
    private int     docVersion;
    /**
     * Package-private string. It is the sort key for compareTo, so it has to be set on every
     * instance that gets sorted.
     */
    String          itemcounter;

    /**
     * Compares the counters as strings, not numbers, so "10" sorts before "9". A null counter on
     * this object throws NullPointerException.
     */
    @Override
    public int compareTo(TextmarkerDocument doc) {
        return this.itemcounter.compareTo((doc).getItemcounter());
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getDocFileName() {
        return docFileName;
    }

    public void setDocFileName(String docFileName) {
        this.docFileName = docFileName;
    }

    public String getColName() {
        return colName;
    }

    public void setColName(String colName) {
        this.colName = colName;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getDocAnchor() {
        return docAnchor;
    }

    public void setDocAnchor(String docAnchor) {
        this.docAnchor = docAnchor;
    }

    public String getDocTitle() {
        return docTitle;
    }

    public void setDocTitle(String docTitle) {
        this.docTitle = docTitle;
    }

    public int getDocVersion() {
        return docVersion;
    }

    public void setDocVersion(int docVersion) {
        this.docVersion = docVersion;
    }

    public String getItemcounter() {
        return itemcounter;
    }

    public void setItemcounter(String itemcounter) {
        this.itemcounter = itemcounter;
    }

    /**
     * Returns the hash code of all fields concatenated, with the version as a decimal and null
     * fields as "null". Equal field values always give the same string, but different documents
     * can also collide on one hash.
     */
    @Override
    public String toString() {
        return Integer.toString((this.alias + this.colName + this.content + this.docAnchor + this.docFileName + this.docId + docTitle + this.getDocVersion() + this.itemcounter).hashCode());
    }

}
