package com.seldetia.solrbrowser.control.textmarker.impl;

/**
 * Supplies a value read under a configurable key, used to look up the matching TextmarkerInfo.
 */
public interface ICustomNoteDataProvider {

    /**
     * should return the key of the custom data within the textmakerInfo.
     * @return
     */
    public String getKey();


    /**
     * set the key to read.
     */
    public void setKey(String key);

    /**
     * Should return a valid ID or null if not found or has no valid ID for the note.
     * Example: the note is carrying a specified document ID, from which the correct TextmarkerInfo details
     * should be retrieved.
     * @return
     */
    public Object getValue();

}
