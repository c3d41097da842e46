package com.seldetia.solrbrowser.control.textmarker;

import com.seldetia.solrbrowser.model.textmarker.TextmarkerDocument;
import com.seldetia.solrbrowser.model.textmarker.TextmarkerInfo;

import java.io.File;
import java.util.List;

public interface ITextmarkerDocumentInfoController {

    /**
     * The document the other methods work on when no docId is given.
     */
    TextmarkerDocument getCurrentTextmarkerDoc();

    /**
     * Looks a document up by its textmarker id, which is not necessarily its docId.
     */
    TextmarkerDocument getTextmarkerDoc(String textmarkerId);

    void setCurrentTextmarkerDoc(TextmarkerDocument textmarkerDoc);

    TextmarkerDocument getTextMarkerDocumentObject(String docId);

    /**
     * Get the optimal title for a document-object/info-document or PrevTextmarkerDocument.
     * Used at selecting one item to see title in breadcrumbs and at select1-menu-entries.
     */
    String getOptimalDocTitle(TextmarkerDocument tmd, boolean isForSelect1);

    /**
     * Test whether the current document seize minimun of markingsets for user items.
     */
    boolean isCanShowTextmarkerOnDoc();

    boolean isCanShowTextmarkerExportImport();

    /**
     * Sort List<TextmarkerInfo> with ungreencheck-order and according markingset-value for birth (= itemcounter)
     * Order: DESC for checked and ASC for unchecked and
     */
    List<TextmarkerInfo> sortInfoAfterItemcounter(List<TextmarkerInfo> infos);

    /**
     * Sort List<TextmarkerDocument> for itemcounter.
     */
    List<TextmarkerDocument> sortDocsAfterItemcounter(List<TextmarkerDocument> docs);

    /**
     * Save the incoming htmlcontent of docId as fileName in prevLoadDir.
     */
    void saveHTMLFile(String currentDocId, String htmlFileName, String fileContent);

    /**
     * Delete destined fileName in prevLoadDir for postToPrev or moveToPrev.
     */
    void deleteHTMLFile(String currentDocId, String htmlFileName);

    /**
     * Get all prev-files and return it as a list. This will be taken for importexport.
     */
    List<File> getPrevHTMLFiles(String userId);

    boolean docHasPrevHTMLFile(String userId, String htmlFileName);

    TextmarkerDocument getDocForRemovedDoc(String docId);

    /**
     * Reloads the held document information.
     */
    void refresh();
}
