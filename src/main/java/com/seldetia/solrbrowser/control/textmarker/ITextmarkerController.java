package com.seldetia.solrbrowser.control.textmarker;

import com.seldetia.solrbrowser.model.textmarker.IColorPanelItem;
import com.seldetia.solrbrowser.model.textmarker.TextmarkerDocument;
import com.seldetia.solrbrowser.model.textmarker.TextmarkerInfo;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;

import java.io.InputStream;
import java.util.List;

import javax.faces.model.SelectItem;

public interface ITextmarkerController {

    void setAuthController(IAuthController authController);

    void setDataSupplyController(ITextmarkerDataSupplyController dataSupplyController);

    void setDocumentInfoController(ITextmarkerDocumentInfoController documentInfoController);

    String getImportErrorMessage();

    InputStream getInputStream();

    void setInputStream(InputStream inputStream);

    List<SelectItem> getImportDocumentsAsSelectItems();

    /**
     * Saves one marking line for the current document.
     */
    boolean saveMarkerInfo(String line);

    boolean deleteMarkerInfo(String docId, String markingToDeleteInLine);

    boolean saveMarkerInfo(String line, String docId);

    boolean addMarkerInfo(TextmarkerInfo textmarkerInfo, String docId);

    /**
     * Prepared Javascript for loading the markings in DE.
     * Instead of GotTo calls the qid GotMarkToLaod is renderd.
     * Javascript does now all the loading work.
     *
     * @return String qid of file in cache to get all markings for marking
     */
    String loadMarkerInfo();

    /**
     * The same as loadMarkerInfo() but taking the docId from outside not from the textmarkerDocument.
     * Used for loading marking on the left side of the parallelView.
     */
    String loadMarkerInfo(String docId);

    String loadPrevMarkerInfo(String docId);

    List<TextmarkerInfo> getTextmarkerInfoObjectList(String docId);

    /**
     * Changes ALL markings of the users TextMarkerDocuments to marked as checked/unchecked
     */
    void checkAllMarkings(boolean checked);

    /**
     * Changes ALL markings of the given TextMarkerDocument to marked as checked/unchecked
     */
    void checkAllMarkingsForDocument(String docId, boolean checked);

    TextmarkerInfo checkMarking(TextmarkerInfo m, boolean checked);

    boolean documentsWithUnrestoredMarkingsExist();

    List<TextmarkerDocument> getDocumentsWithUnrestoredMarkings();

    boolean docHasUnrestoredMarkings(String docId);

    List<TextmarkerInfo> getAllMarkingsWithComments();

    boolean currentDocumentHasMarkingComments();

    boolean isCanDoUpdateCheck();

    boolean isCanShowTextmarkerOnDoc();

    boolean isCanShowParallelView();

    boolean isCanShowTextmarkerExport();

    boolean isCanShowTextmarkerImport();

    /**
     * Get Json string with markingobjects which have minmarksets greater than 0 and return
     * the Json string with sets depending of marked == true/false.
     * The unmarked marks will get shown on marking to get the possibility to set it marked.
     */
    String getExportFile();

    /**
     * Returns whether the uploaded input stream could be read as an import.
     */
    boolean doImportUpload();

    /**
     * Merges the pending import, with adaptDocIds selecting which documents are adapted.
     */
    boolean doImportMerge(List<String> adaptDocIds);

    void resetImport();

    String getParallelIframeSrc();

    /**
     * Supplies the color items offered when marking text.
     */
    List<IColorPanelItem> getColorItems();

    boolean getIsActivated();

    boolean hasUser();

    boolean getIsDocumentChanged();

    String getMarkingsChangedMessage();

    boolean getCanShowTextmarker();

    boolean hasCurrentDocMarks();

    boolean hasDocMarks(String docId);

    boolean isNoIframe();
}
