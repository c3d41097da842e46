package com.seldetia.solrbrowser.view;

import com.seldetia.solrbrowser.control.IClosableTabController;
import com.seldetia.solrbrowser.control.IDocumentTabController;
import com.seldetia.solrbrowser.model.IDocumentFieldMapHandler;
import com.seldetia.solrbrowser.model.impl.DocumentFieldMapHandler;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;

/**
 * The {@link DocumentTabBB} manages the tabs you could open with multiple
 * documents. The close can used with the {@link #closeDocument()} method.
 * 
 */
public class DocumentTabBB extends TabBB {

    /** The string is used for the default redirect. */
    private static final String defaultDocumentOutcome = "document";

    /** The parameter to store the closing document id to close. */
    private static final String documentParameter = "closeDocID";

    /** If closing a tabs with no left id to show we redirect to the default page with the current view params. */
    private static final String defaultActionOutcome = "{0}?faces-redirect=true&includeViewParams=true";

    /** If closing a tabs with the next document link redirect with the next document. */
    private static final String documentActionOutcome = "{0}?faces-redirect=true&docId={1}";

    /**
     * The page name for the document pages, used for redirect and forward.
     */
    private String documentOutcome = defaultDocumentOutcome;

    /** Used to handle different field keys when getting the field values. */
    private IDocumentFieldMapHandler fieldHandler = new DocumentFieldMapHandler();

    /**
     * Gets the document field handler.
     * 
     * @return the default document field map handler
     */
    public IDocumentFieldMapHandler getFieldHandler() {
        return fieldHandler;
    }

    /**
     * Sets the document field handler.
     * 
     * @param fieldHandler
     *            the document field handler to set
     */
    public void setFieldHandler(final IDocumentFieldMapHandler fieldHandler) {
        // The field value methods call this handler directly, so it must not be null.
        this.fieldHandler = fieldHandler;
    }

    /**
     * Gets the documentOutcome.
     * 
     * @return the documentOutcome
     */
    public String getDocumentOutcome() {
        return documentOutcome;
    }

    /**
     * Sets the documentOutcome, if set to <code>null</code> or empty it will be set to the {@code defaultDocumentOutcome}.
     * 
     * @param documentOutcome
     *            the documentOutcome to set
     */
    public void setDocumentOutcome(final String documentOutcome) {
        this.documentOutcome = documentOutcome != null && !documentOutcome.isEmpty() ? documentOutcome
                : defaultDocumentOutcome;
    }

    /**
     * Close the document and redirect to a new document on success.
     * 
     * @return the string to redirect to the correct document
     */
    public String closeDocument() {
        String nextDocumentId = null;
        // Close the document in the tab store and get the next document
        if (getTabController() instanceof IClosableTabController) {
            // The id to close comes from the closeDocID request parameter. A controller that
            // cannot close tabs leaves nextDocumentId null, so the view just redirects to the
            // document page.
            nextDocumentId = ((IClosableTabController) getTabController())
                    .close(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap()
                            .get(documentParameter));
        }

        // With the default outcome and next id 42 this gives
        // document?faces-redirect=true&docId=42. With no next id it gives
        // document?faces-redirect=true&includeViewParams=true, which keeps the current view
        // parameters. The id is a String, so MessageFormat inserts it unformatted.
        return nextDocumentId == null ? MessageFormat.format(defaultActionOutcome, documentOutcome)
                : MessageFormat.format(documentActionOutcome, documentOutcome, nextDocumentId);
    }

    /**
     * Gets a field value map of the given document.
     * 
     * @param documentId
     *            the document id for which to get the field map
     * @return a map of field keys to the value list
     */
    public Map<String, List<Object>> getDocumentFields(final String documentId) {
        // Controllers that do not serve document fields yield null, and the methods below pass
        // that null on to the field handler.
        if (!(getTabController() instanceof IDocumentTabController)) {
            return null;
        }

        return ((IDocumentTabController) getTabController()).getDocumentFields(documentId);
    }

    /**
     * Get the first document field value. The result can have a minimum mapping to remove unnecessarily
     * whitespace e.g. if there is a link in the response.
     * 
     * @param documentId
     *            the document id for which to get the field map
     * @param field
     *            the field to receive the value from
     * @return a string if possible of the first field value or the object first value
     */
    public Object getDocumentFieldValue(final String documentId, final String field) {
        final Map<String, List<Object>> fieldValueMap = getDocumentFields(documentId);
        return getFieldHandler().getFieldValue(fieldValueMap, field);
    }

    /**
     * This does the same lookup as getDocumentFieldValue but asks the handler for the unformatted
     * value.
     */
    public Object getUnformattedDocumentFieldValue(final String documentId, final String field) {
        final Map<String, List<Object>> fieldValueMap = getDocumentFields(documentId);
        return getFieldHandler().getUnformattedFieldValue(fieldValueMap, field);
    }

    /**
     * Gets the query used to generate the pdf.
     * 
     * @return query to display
     */
    public String getPdfQuery() {
        // A tab controller must be set. Unlike the field methods, there is no type check here.
        return getTabController().getParamPDFQuery();
    }

}
