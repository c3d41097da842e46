package com.seldetia.solrbrowser.control;

import com.seldetia.solrbrowser.control.document.IAllVersionCompatibleDocController;
import com.seldetia.solrbrowser.model.query.SHIHitItem;

import java.util.List;
import java.util.Map;

/**
 * Controller for accessing fields of a document identified by <i>id</i>. Bases on {@link SolrDocument}. 
 *
 */
public interface IDocumentController extends IAllVersionCompatibleDocController { // NOSONAR
    
    /**
     * Loads the current document so that the parameterless accessors below can read it.
     */
    public void prepareDocument();

    public void prepareDocument(String src);

    public Map<String, List<Object>> getFieldMap();

    public Map<String, List<Object>> getFieldMap(String src);

    public List<String> getMeta();

    public SHIHitItem getDocumentBySrc(String src);

    public String getNavigationPage();

    public String getStaticStartPage();

    public String getFtsValue(String src, String docSrc);

    /**
     * Compares the scaffold of two documents.
     */
    public boolean isSameScaffold(String src, String id1);

    /**
     * Content of the document prepared by prepareDocument.
     */
    public String getContent();

    /**
     * Provide the content of a document addressed by it's <i>id</i>.
     *
     * @param id
     *            ID of the document to fetch the information for.
     * @return Raw data from the document.
     */
    public String getContent(String id);

    public String getTitle();

    /**
     * Provides the title of a document addressed by it's <i>id</i>.
     *
     * @param id
     *            ID of the document to fetch the information for.
     */
    public String getTitle(String id);

    /**
     * Tells whether a document with this src exists.
     */
    boolean doesDocExist(String src);
}
