package com.seldetia.solrbrowser.view;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.portlet.IPortletController;
import com.seldetia.solrbrowser.model.link.impl.LinkItem;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * A portlet bean is the container of portlets.
 * 
 * You need to provide portlet access as presentation bean for displaying single portlet beans.
 * 
 */
public class PortletBB implements IPortletList {

    /**
     * LOGGER for this class
     */
    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(PortletBB.class);

    /**
     * Portlet content model.
     */
    private List<String> contentList;

    /**
     * List business logic backing bean.
     */
    private AListBB listBB;

    /**
     * Portlet manipulation and layout controller
     */
    private IPortletController portletController;

    /**
     * Whether link texts are unescaped and duplicate links removed.
     */
    private boolean unescapeLinks;

    /**
     * @return The collapsed status of the portlet.
     */
    @Override
    public boolean isCollapsed() {
        // Portlet wrapper that delegates list state and paging to the list backing bean.
        return listBB.isCollapsed();
    }

    /**
     * Sets the collapsed status of the portlet.
     * 
     * @param pCollapsed
     *        Collapse value.
     */
    @Override
    public void setCollapsed(final boolean pCollapsed) {
        listBB.setCollapsed(pCollapsed);
    }

    /**
     * Inverts collapsed status.
     */
    @Override
    public void changeCollapsed() {
        listBB.changeCollapsed();
    }

    /**
     * Getting entry count.
     * 
     * @return The count of entries contained in the portlet.
     */
    @Override
    public int getCount() {
        return listBB.getCount();
    }

    public List<String> getContentList() {
        return listBB.getContentList();
    }

    public AListBB getListBB() {
        return listBB;
    }

    public void setListBB(final AListBB pListBB) {
        listBB = pListBB;
    }

    public IPortletController getPortletController() {
        return portletController;
    }

    public void setPortletController(final IPortletController pPortletController) {
        portletController = pPortletController;
    }

    /**
     * Toggle function for portlets.
     * 
     * @param backingBeans
     *        Backing bean to be executed.
     * @param methodName
     *        Method name to be called.
     */
    @Override
    public void toggleCollapseExpand(final String backingBeans, final String methodName) {
        LOGGER.debug("Executing functionality on bean: " + backingBeans + " and method: " + methodName);

        listBB.executeMethod(backingBeans, methodName);
    }

    /**
     * Enables display of more/less link in portlet.
     * 
     * @param backingBeans
     *        Backing bean to be executed.
     * @param methodName
     *        Method name to be called.
     */
    @Override
    public boolean displayMoreLess(final String backingBeans, final String methodName) {
        // The reflective call must return a Boolean; a null result throws when it is unboxed for
        // the return.
        Boolean value = (Boolean) listBB.executeMethod(backingBeans, methodName);
        LOGGER.debug("display value was " + value);
        return value;
    }

    @Override
    public int getMaxDisplayedEntries() {
        return listBB.getMaxDisplayedEntries();
    }

    @Override
    public void setMaxDisplayedEntries(final int pMaxDisplayedEntries) {
        listBB.setMaxDisplayedEntries(pMaxDisplayedEntries);
    }

    @Override
    public int getMaxEntries() {
        return listBB.getMaxEntries();
    }

    @Override
    public void setMaxEntries(final int pMaxEntries) {
        listBB.setMaxEntries(pMaxEntries);
    }

    @Override
    public int getDisplayedEntries() {
        return listBB.getDisplayedEntries();
    }

    @Override
    public void setDisplayedEntries(final int pDisplayedEntries) {
        listBB.setDisplayedEntries(pDisplayedEntries);
    }

    @Override
    public void toggleItems() {
        listBB.toggleItems();
    }

    @Override
    public boolean isDisplayMore() {
        return listBB.isDisplayMore();
    }

    @Override
    public boolean isDisplayLess() {
        return listBB.isDisplayLess();
    }

    public boolean isThereItems() {
        if (listBB.getItems() != null && !listBB.getItems().isEmpty()) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Returns the items of the list.
     * 
     * @return All items of the list.
     */
    @Override
    public List getItems() {
        // With unescapeLinks set, the returned list items are changed in place, and the list
        // itself is shortened by deduplication.
        List items = listBB.getPartialList();
        if (unescapeLinks) {
            unescapeLinks(items);
            removeDuplicates(items);
        }
        return items;
    }

    /**
     * Removes items with duplicate doc id.
     * 
     * @param items
     *            The input items.
     */
    private void removeDuplicates(List items) {
        // A LinkedHashMap keeps first-seen order. A later LinkItem with the same doc id replaces
        // the earlier value but keeps its position. Other items are keyed by hash code, so
        // distinct items with equal hash codes also collapse.
        Map<String, Object> dedupeItems = new LinkedHashMap<String, Object>();
        for (Object it : items) {
            if (it instanceof LinkItem) {
                dedupeItems.put(((LinkItem) it).getDocId(), it);
                continue;
            }
            dedupeItems.put(String.valueOf(it.hashCode()), it);
        }
        items.clear();
        items.addAll(dedupeItems.values());
    }

    /**
     * Unescapes alt text and title attribute.
     * 
     * @param items
     *            The items to unescape.
     */
    private void unescapeLinks(List items) {
        for (Object it : items) {
            if (it instanceof LinkItem) {
                LinkItem link = (LinkItem) it;
                link.setAlternateText(StringEscapeUtils.unescapeHtml(link.getAlternateText()));
                link.setTitle(StringEscapeUtils.unescapeHtml(link.getTitle()));
            }
        }
    }

    /**
     * Refreshes current list.
     */
    @Override
    public void refresh() {
        listBB.refresh();
    }

    /**
     * This method checks if this controller is able to provide any information.
     * 
     * @return {@code true} if this controller is able to do something, {@code false} else.
     */
    public boolean isDisplayPortlet() {
        return portletController.displayPortlet();
    }

    /**
     * @param pUnescapeLinks
     *            the unescapeLinks to set
     */
    public void setUnescapeLinks(final boolean pUnescapeLinks) {
        unescapeLinks = pUnescapeLinks;
    }

}
