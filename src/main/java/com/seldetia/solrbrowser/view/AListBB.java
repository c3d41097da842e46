package com.seldetia.solrbrowser.view;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.view.util.JSFUtil;

import java.lang.reflect.Method;
import java.util.List;

import javax.faces.context.FacesContext;

/**
 * Until init() runs, the flags hold Java defaults: not toggleable, not rendered, count 0. init()
 * does not reset contentList or the entry limits.
 */
public abstract class AListBB implements IPortletList {
    private static final ISHILogger LOGGER = ShiLoggerFactory
            .getLogger(AListBB.class);

    private boolean collapsed;
    private boolean toggleable;
    private boolean rendered;
    private boolean countable;
    private int count;
    private List<String> contentList;

    private int maxDisplayedEntries;
    private int maxEntries;
    private int displayedEntries;

    protected void init() {
        collapsed = false;
        toggleable = true;
        rendered = true;
        countable = false;
        count = 0;
    }

    @Override
    public boolean isCollapsed() {
        return collapsed;
    }

    @Override
    public void setCollapsed(final boolean collapsed) {
        this.collapsed = collapsed;
    }

    @Override
    public void changeCollapsed() {
        // Only changes state while toggleable. setCollapsed sets the value regardless.
        if (toggleable) {
            collapsed = !collapsed;
        }
    }

    public boolean isToggleable() {
        return toggleable;
    }

    public void setToggleable(final boolean toggleable) {
        this.toggleable = toggleable;
    }

    public boolean isRendered() {
        return rendered;
    }

    public void setRendered(final boolean rendered) {
        this.rendered = rendered;
    }

    public boolean isCountable() {
        return countable;
    }

    public void setCountable(final boolean countable) {
        this.countable = countable;
    }

    @Override
    public int getCount() {
        return count;
    }

    public void setCount(final int count) {
        this.count = count;
    }

    public List<String> getContentList() {
        return contentList;
    }

    public void setContentList(final List<String> contentList) {
        this.contentList = contentList;
    }

    /**
     * fills the content list.
     */
    public abstract void fillContentList();

    @Override
    public void toggleCollapseExpand(String beanName, String methodName) {
        LOGGER.debug("Executing functionality on bean: " + beanName
                + " and method: " + methodName);
        executeMethod(beanName, methodName);

    }

    @Override
    public boolean displayMoreLess(String beanName, String methodName) {
        // The named method must return Boolean or nothing. A null result, including a failed call,
        // counts as false. The cast runs outside executeMethod's try, so any other return type
        // throws here.
        Boolean value = (Boolean) executeMethod(beanName, methodName);
        LOGGER.debug("display value was " + value);
        return value != null && value;

    }

    protected Object executeMethod(String beanName, String methodName) {
        LOGGER.debug("Executing functionality on bean: " + beanName
                + " and method: " + methodName);

        try {
            FacesContext facesContext = FacesContext.getCurrentInstance();
            // getMethod finds only public methods with no parameters. The bean is looked up again
            // for the invocation. Any failure is logged, and null is returned instead of thrown.
            Method methodToExecute = JSFUtil.findBean(beanName, facesContext)
                    .getClass().getMethod(methodName);

            return methodToExecute.invoke(JSFUtil.findBean(beanName,
                    facesContext));

        } catch (Exception e) {
            LOGGER.error("An exception was raised in PortletBB", e);
        }
        return null;
    }

    /**
     * Gets the maximum of displayed entries.
     * 
     * @return maximum int of displayed entries
     */
    @Override
    public abstract int getMaxDisplayedEntries();

    /**
     * returns the currently displayed entries.
     * 
     * @return number of current displayed entries.
     */
    @Override
    public int getDisplayedEntries() {
        return displayedEntries;
    }

    @Override
    public void setDisplayedEntries(int displayedEntries) {
        this.displayedEntries = displayedEntries;

    }

    /**
     * Used to toggle the items in a portlet in the website. Handles the calls
     * to display more or less or all elements at once (if smaller than page
     * size)
     */
    @Override
    public void toggleItems() {

        // Flips between the page size and the full count. For example, with 5 per page and 12
        // items: 5 becomes 12, and anything else goes back to 5.
        if (displayedEntries == getMaxDisplayedEntries()) {
            displayedEntries = getCount();
        } else {
            displayedEntries = getMaxDisplayedEntries();
        }
    }

    /**
     * returns whether the "show more" button should be rendered.
     * 
     * @return if the "show more" button is rendered
     */
    @Override
    public boolean isDisplayMore() {
        if (getItems() == null) {
            return false;
        }
        // "More" and "less" are never offered together. With null items, neither "more" nor
        // getPartialList has entries.
        return getDisplayedEntries() < getItems().size() && !isDisplayLess();
    }

    /**
     * returns whether the "show less" button should be rendered.
     * 
     * @return if the "show less" button is rendered
     */
    @Override
    public boolean isDisplayLess() {
        // When the list limit equals the page size, there is nothing to collapse, so "less" is
        // never shown.
        if (getMaxEntries() == getMaxDisplayedEntries()) {
            return false;
        }
        return getDisplayedEntries() > getMaxDisplayedEntries();

    }

    /**
     * sets the maximum of displayed entries.
     * 
     * @param max
     *            max int of displayed entries
     */
    @Override
    public void setMaxDisplayedEntries(int max) {
        maxDisplayedEntries = max;
    }

    /**
     * gets the maximum of entries in portlet's list.
     * 
     * @return maximum of entries in List
     */
    @Override
    public int getMaxEntries() {
        return maxEntries;
    }

    /**
     * sets the maximum of entries in portlet's list.
     * 
     * @param max
     *            max int of entries
     */
    @Override
    public void setMaxEntries(int max) {
        maxEntries = max;
    }

    /**
     * returns sublist depending on current displayed entries, to display in
     * portlet.
     * 
     * @return a subList
     */
    public List getPartialList() {
        if (getItems() == null || getItems().isEmpty()) {
            return getItems();
        }
        // subList returns a view backed by the items. For example, with 12 items and 5 displayed,
        // this gives indexes 0 to 4.
        if (getItems().size() > getDisplayedEntries()) {
            return getItems().subList(0, getDisplayedEntries());
        } else {
            return getItems();
        }
    }
}
