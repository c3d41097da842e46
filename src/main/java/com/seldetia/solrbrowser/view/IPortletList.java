package com.seldetia.solrbrowser.view;

import java.util.List;

public interface IPortletList
{
	/**
	 * Collapsed state of the portlet list; changeCollapsed flips it.
	 */
	boolean isCollapsed();
	void setCollapsed(boolean collapsed);
	void changeCollapsed();
	
    /** 
     * returns the number of list members
     * @return numberOfMembers
     */
    int getCount();

    /** toggle between collapse and expand of hit list 
     * @param div
     * @param facetfield
     */
    public void toggleCollapseExpand(String div, String facetfield);

    /**
     * displays or not the hit list facet values
     * @param show
     * @param ifield
     * @return true/false
     */
    public boolean displayMoreLess(String show, String ifield);
    
    /** least number of shown items in any case */
    int getMaxDisplayedEntries();
    void setMaxDisplayedEntries(int maxDisplayedEntries);

    /** total number of items to be shown when the collapse/expand button is used once */
    int getMaxEntries();
    /**
     * The parameter sets the total count reached after one expand, not the displayed count.
     */
    void setMaxEntries(int maxDisplayedEntries);

    /** currently shown number of items depending whether the collapse or expanded option has been chosen */
    int getDisplayedEntries();
    void setDisplayedEntries(int displayedEntries);
    
    /** collapse or expand items if applicable */
    void toggleItems();
    
    /**
     * Tell the view whether a "more" or a "less" control applies to the current displayed count.
     */
    boolean isDisplayMore();
    boolean isDisplayLess();
    
	/** get all the items */
	List getItems();
	
	/**
	 * Reloads the items so counts and displayed entries match current data.
	 */
	void refresh();
}
