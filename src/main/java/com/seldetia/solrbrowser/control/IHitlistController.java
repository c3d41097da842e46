package com.seldetia.solrbrowser.control;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.model.impl.ExtraHitlist;
import com.seldetia.solrbrowser.model.impl.Page;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface IHitlistController {

    public void setTabController(ITabController tabController);

    public IConfigurationServiceProvider getConfiguration();

    /**
     * Query execution time as reported for the current search.
     */
    public int getQueryTime();

    public int getStatus();

    public List<Map<String, Collection<Object>>> getResults();

    public float getMaxScore();

    public long getNumFound();

    public int getRowsCount();

    /**
     * Offset of the first hit on the current page.
     */
    public long getStart();

    /**
     * Number of the currently shown page; the counting base is set by the implementation.
     */
    public int getPageNumber();

    public int getMaxPageNumber();

    public boolean isNoHits();

    public Map<String, Map<String, List<String>>> getHighlightResults();

    Map<String, Map<String, List<String>>> getHighlightResults(String field);

    String getSortImagePath(String field);

    List<Page> getPages();

    public boolean isPagingNecessary();

    /**
     * This method returns a pagestart, so that the requested start results to be on the requested Page.
     *
     * @param page  Label of page
     * @return long pagestart
     */
    public long getStartForPaging(String page);

    boolean isLastPage();

    /**
     * True once a search has been run for this request.
     */
    boolean performedSearch();

    String getParamSearch();

    /**
     * Delivers the additional parameter for the direct link of the FTS-search.
     * 
     * @return String with parameter/value for direct link.
     */
    String getParamExtText();

    /**
     * Returns the neighbouring hit's ID together with the page start at which that hit is shown.
     */
    public DocIdAndStart getNextDocId(String id);

    public DocIdAndStart getPrevDocId(String id);

    boolean isHitFromCategory(String id, String categoryName);

    boolean isHitCategoryNotDefined(String id);

    /**
     * Immutable pair of a document ID and its page start offset.
     */
    public class DocIdAndStart {

        private String docId = null;
        private long start = 0;

        public String getDocId() {
            return docId;
        }

        public long getStart() {
            return start;
        }

        public DocIdAndStart(String id, long start) {
            this.docId = id;
            this.start = start;
        }

    }

    /**
     * Checks whether a given template exists.
     * 
     * @return <code>true</code> if the template exists
     */
    public boolean doesTemplateExist(String templateName);

    /**
     * Returns a List of extra hitlist items.
     * 
     * @return List of extra hitlist items
     */
    public List<ExtraHitlist> getExtraHitlists();

    /**
     * @return number of displayed pages
     */
    public int getNumberOfDisplayPages();

    /**
     * Return the key of the template to display current document with.
     * @param document
     * @return Template to use.
     */
    public default String getTemplateKey(Map<String, List<String>> document) {
        // The default returns one template for all documents.
        return "default";
    }

}
