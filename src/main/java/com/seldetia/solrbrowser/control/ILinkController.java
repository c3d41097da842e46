package com.seldetia.solrbrowser.control;

import com.seldetia.solrbrowser.model.link.IBasicLinkItem;
import com.seldetia.solrbrowser.model.query.SHIHitItem;

import java.util.List;

/**
 * Basic interface for controllers supporting the creation of links for the document sources.
 *
 */
public interface ILinkController {

    /**
     * Fills in the missing data of a link item and returns whether that succeeded.
     */
    public boolean completeLinkItem(IBasicLinkItem item);

    /**
     * Checks whether a link target is an existing document.
     *
     * @param item Object which contains the target of the link.
     * @return True if corresponding document exists.
     */
    boolean isDocExists(IBasicLinkItem item);

    /**
     * Delivers all links for a document.
     *
     * @param id
     *            ID of the document.
     * @return Link array.
     */
    public List<SHIHitItem> getLinks(String id, String specMainField, String specExtField, String sourceId);

    /**
     * Provides the document to which the anchor points.
     *
     * @param anchor
     *            Anchor pointing to the document.
     * @return Document the anchor points to.
     * 
     * @deprecated
     */
    @Deprecated
    public SHIHitItem getDocumentByAnchor(String anchor);

}
