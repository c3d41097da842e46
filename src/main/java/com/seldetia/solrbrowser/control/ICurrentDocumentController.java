package com.seldetia.solrbrowser.control;

import com.seldetia.solrbrowser.model.query.SHIHitItem;

/**
 * Basic interface for reading data of a JSP a specific document is fetched for. The document is not read directly. User
 * {@link IDocumentController} or {@link IOptionalFtsFieldsController} to retrieve fields of the document.
 *
 */
public interface ICurrentDocumentController {

    /**
     * Used by scriplets, Thymeleaf fragments and other code areas to access the active document.
     *
     * @return Fully qualified document.
     */
    public SHIHitItem getCurrentDocument();

}
