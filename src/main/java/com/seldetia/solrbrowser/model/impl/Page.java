package com.seldetia.solrbrowser.model.impl;

/**
 * Representing a search engine result page.
 * 
 */
public class Page {
    
    /** page number. */
    private int pageNumber;
    /** is this page the current page. */
    private boolean isCurrentPage;
    /** start value for page. */
    private long start;

    /**
     * Get page number.
     * @return page number
     */
    public int getPageNumber() {
        return pageNumber;
    }

    /**
     * @param pageNumber
     *            the pageNumber to set
     */
    public void setPageNumber(int pageNumber) {
        // Page numbers and the start offset are set independently; nothing here keeps them
        // consistent with each other or with a page size.
        this.pageNumber = pageNumber;
    }

    /**
     * @return the isCurrentPage
     */
    public boolean getIsCurrentPage() {
        return isCurrentPage;
    }

    /**
     * @param isCurrentPage
     *            the isCurrentPage to set
     */
    public void setIsCurrentPage(boolean isCurrentPage) {
        this.isCurrentPage = isCurrentPage;
    }

    /**
     * @return the start
     */
    public long getStart() {
        return start;
    }

    /**
     * @param start
     *            the start to set
     */
    public void setStart(long start) {
        this.start = start;
    }
}
