package com.seldetia.solrbrowser.model.impl;

/**
 *  All action that can be specified on nodes.
 * 
 */
public enum NodeAction {
    
    /** create folder. */
    CREATE_FOLDER, 
    /** create map. */
    CREATE_MAP, 
    /** create fav. */
    CREATE_FAV, 
    /** create doc. */
    CREATE_DOC, 
    /** edit doc. */
    EDIT_DOC, 
    /** edit folder. */
    EDIT_FOLDER, 
    /** edit fav. */
    EDIT_FAV, 
    /** delete node (or folder, fav or map). */
    DELETE, 
    /** rename folder. */
    RENAME, 
    /** move node (or folder, fav or map). */
    MOVE;
    
}
