/*
 * Declares storage and retrieval of users' text markings. Markings are saved, added and deleted
 * per user and document, and loaded as a string for a document. A separate set of previous
 * markings has its own load, save and preload methods. Markings can also be exported, imported and
 * merged. Each method receives the acting user or a user id as an argument.
 */
package com.seldetia.solrbrowser.control.textmarker;

import com.seldetia.solrbrowser.model.textmarker.TextmarkerDocument;
import com.seldetia.solrbrowser.model.textmarker.TextmarkerInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public interface ITextmarkerDataSupplyController {

    /**
     * Saving takes the marking as a JSON line; addMarkerInfo takes an already built
     * TextmarkerInfo. Both report success as a boolean.
     */
    boolean saveMarkerInfo(String jsonLine, User currentUser, TextmarkerDocument textmarkerDocument);

    boolean addMarkerInfo(TextmarkerInfo textmarkerInfo, User currentUser, TextmarkerDocument textmarkerDocument);

    void saveTextmarkerInfoObjectList(List<TextmarkerInfo> textmarkerInfoObjectList, User currentUser);

    void saveTextmarkerInfoObjectListForDoc(List<TextmarkerInfo> textmarkerInfoObjectList, User currentUser, String docId);

    /**
     * One overload takes the markings to delete as a list, the other only a docId.
     */
    void deleteMarkings(List<TextmarkerInfo> toDelete, User currentUser);

    void deleteMarkings(String docId, User currentUser);

    void savePrevTextmarkerInfoObjectList(List<TextmarkerInfo> textmarkerInfoObjectList, User currentUser);

    /**
     * Javascript reads the json-File at loadMarkerInfoFile
     * and loads all markings into the middle panel (DE). The process is started by the function initloadMarkerInfo()
     */
    String loadMarkerInfo(User currentUser, TextmarkerDocument currentTextmarkerDocument);

    String loadPrevMarkerInfo(User currentUser, String docId);

    void preloadAllMarkings(User currentUser);

    /**
     * The previous markings have their own preload, separate from preloadAllMarkings.
     */
    void preloadPrevMarkings(User currentUser);

    List<TextmarkerInfo> getTextmarkerInfoObjectListForDoc(User currentUser, String docId);

    List<TextmarkerInfo> getTextmarkerInfoObjectList(User currentUser);

    String getHomeDirForUser(User textmarkerUser);

    List<TextmarkerInfo> getPrevTextmarkerInfoObjectList(User currentUser);

    void savePrevMarkerInfo(User currentUser);

    /**
     * The export receives both the user id and the user, along with the HTML files to include.
     */
    String getExportFile(String userId, List<File> htmlFiles, User currentUser);

    /**
     * Do all things around the import process for all user configurations.
     */
    List<TextmarkerInfo> doImportUpload(String fileName, InputStream inputStream, User currentUser);

    /**
     * Import is split into upload, merge with a list of ids to adapt, and reset;
     * getImportErrorMessage exposes the import error text.
     */
    boolean doImportMerge(String userId,  List<String> adaptIds, User currentUser);

    void resetImport();

    String getImportErrorMessage();
}
