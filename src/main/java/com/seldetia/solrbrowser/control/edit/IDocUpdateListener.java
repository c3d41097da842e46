/*
 * Callback that receives a document id when that document is updated or deleted.
 */
package com.seldetia.solrbrowser.control.edit;

public interface IDocUpdateListener {

    void onDocUpdate(String docId);
    
    void onDocDelete(String docId);
}
