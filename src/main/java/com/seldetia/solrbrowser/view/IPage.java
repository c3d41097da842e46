package com.seldetia.solrbrowser.view;

/**
 * Interface representing a Page.
 * 
 * 
 */
public interface IPage
{
    /**
     * Name of the page on which documents are opened through the link provider.
     */
    public String getLinkedPage();
}
