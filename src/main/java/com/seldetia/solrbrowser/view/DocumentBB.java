package com.seldetia.solrbrowser.view;

import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.IDocumentController;
import com.seldetia.solrbrowser.control.impl.DocumentController;
import com.seldetia.solrbrowser.util.impl.DocumentUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.List;
import java.util.Map;

public class DocumentBB implements IPage {
    private IDocumentController documentController;
    private String linkedPage;
    protected boolean hasRlDocument;

    /**
     * Gets the {@link IDocumentController}.
     * 
     * @return {@link IDocumentController}
     */
    public IDocumentController getArticleController() {
        return documentController;
    }

    /**
     * Sets the {@link IDocumentController}.
     * 
     * @param documentController
     *            {@link IDocumentController}
     */
    public void setDocumentController(final IDocumentController documentController) {
        this.documentController = documentController;
    }

    /**
     * Gets the title of the (research) document.
     * 
     * @return title of the document
     */
    public String getTitle() {
        return documentController.getTitle();
    }

    /**
     * Gets the given document's title.
     * 
     * @param docId
     *            the document's id
     * @return the title of {@code docId}
     */
    public String getTitle(final String docId) {
        return documentController.getTitle(docId);
    }

    /**
     * Gets the content of the (research) document.
     * 
     * @return content of the document
     */
    public String getContent() {
        return documentController.getContent();
    }

    /**
     * Returns the same content as getContent().
     */
    public String getPreviewContent() {
        return documentController.getContent();
    }

    /**
     * A getter called for its side effect. It prepares the document and returns an empty string,
     * so a page expression using it renders nothing.
     */
    public String getPrepareDocument() {
        documentController.prepareDocument();
        return "";
    }

    /**
     * Gets the meta data of the (research) document.
     * 
     * @return meta data of the document
     */
    public List<String> getMeta() {
        return documentController.getMeta();
    }

    /**
     * Gets the start page.
     * 
     * @return
     *         start page
     */
    public String getStartPage() {
        return documentController.getNavigationPage();
    }

    /**
     * The static start page (even when the search-user relation changes).
     * 
     * @return the constant startpage
     */
    public String getStaticStartPage() {
        return documentController.getStaticStartPage();
    }

    public Map<String, List<Object>> getDocumentFields(final String documentId) {
        return documentController.getFieldMap(documentId);
    }

    /**
     * Returns a string consisting of the handled full-text search value.
     * 
     * @param docId
     *            the dataset's unique id
     * @param fieldName
     *            the full-text search's field name
     * @return the handled full-text search value
     */
    public String getFtsValue(final String docId, final String fieldName) {
        return documentController.getFtsValue(docId, fieldName);
    }

    /**
     * Returns the to-be-displayed page, read from the configuration
     * ("default.documentpage") if not yet set.
     * 
     * @return the to-be-displayed page's path
     */
    @Override
    public String getLinkedPage() {
        // Resolved once and cached. The cast requires the controller to be a Controller; otherwise
        // it throws ClassCastException. "document.jsf" is used when the key is absent.
        if (StringUtil.isNullOrEmpty(linkedPage, true)) {
            linkedPage = ((Controller) getArticleController()).getConfiguration().getString("default.documentpage",
                    "document.jsf");
        }
        return linkedPage;
    }

    public boolean docExists(final String docId) {
        return documentController.doesDocExist(docId);
    }

    public boolean getIsPdf() {
        // The cast requires a DocumentController. The check is a case-sensitive suffix test:
        // "a.pdf" is true, "a.PDF" is false.
        final DocumentController dc = (DocumentController) getArticleController();
        if (dc != null) {
            if (dc.getParam("docId") != null) {
                return dc.getParam("docId").endsWith("pdf");
            }
        }
        return false;
    }

    public String getRlDocument(String keywords) {
        String previewSrc = DocumentUtil.getRLSrc(keywords);
        String rlDoc = documentController.getContent(previewSrc);
        // Only this call updates hasRlDocument. It must run before getHasRlDocument in the same
        // render to give a current value.
        hasRlDocument = !StringUtil.isNullOrEmpty(rlDoc);
        return rlDoc;
    }

    public boolean getHasRlDocument() {
        return hasRlDocument;
    }
}
