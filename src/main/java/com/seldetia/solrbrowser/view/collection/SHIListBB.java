package com.seldetia.solrbrowser.view.collection;

import com.seldetia.solrbrowser.core.collection.impl.SHIListConfig;
import com.seldetia.solrbrowser.core.collection.impl.SHIListController;
import com.seldetia.solrbrowser.model.collection.SHIListItem;
import com.seldetia.solrbrowser.util.impl.StreamUtil;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * This class provides methods for displaying a list of SHIListItems.
 */

public class SHIListBB {
    private SHIListController controller;
    protected int itemSize;

    public SHIListController getController() {
	return this.controller;
    }

    public void setController(SHIListController controller) {
	this.controller = controller;
    }

    /**
     * Display size is the configured slice size.
     */
    public int getDisplayItemSize() {
	return getController().getListConfig().getSliceSize();
    }
    /**
     * reverts collapse of current list
     */
    public void toggleCollapse() {
	setCollapse(!isCollapse());
    }
    /**
     * sets collapse of current list
     */ 
    public void setCollapse(boolean isCollapse) {
	getController().setIsCollapse(isCollapse);
    }
    /**
     * gets collapse of current list
     * @return current collpase
     */ 
    public boolean isCollapse() {
	return getController().getIsCollapse();
    }

    public SHIListItem getItem(int index) {
	// Index applies to getItems, which in subclasses may be only the current page.
	return getItems().get(index);
    }

    public SHIListItem getItemByAttribute(String key, String value) {
	List<SHIListItem> matches = StreamUtil.filterList(getItems(), attributeMatches(key, value));
	if(matches.isEmpty()) {
	    return null;
	} else {
	    return matches.get(0);
	}
    }
    /**
     * gets all items of current list
     * @return items of current list
     */ 
    public List<SHIListItem> getItems() {
	List<SHIListItem> list = getController().getItems();
	// Side effect: updates itemSize for getItemSize.
	this.itemSize = list.size();
	return list;
    }
    /**
     * gets items of current list, limited to the chunk size
     * @return items of current list
     */ 
    public List<SHIListItem> getList() {
	List<SHIListItem> list = getController().getItems();
	SHIListConfig conf = getController().getListConfig();
	// Truncates to the configured chunk size, e.g. 250 items with chunk 100 gives 100.
	List<SHIListItem> items = list.subList(0, Math.min(conf.getChunkSize(), list.size()));
	this.itemSize = items.size();
	return items;
    }
    
    /**
     * Checks whether the current item has already been added to the list
     *
     * @return True if added, false otherwise
     */
    public boolean containsCurrentItem() {
	return getController().containsCurrentItem();
    }
    /**
     * checks whether the current item should be created
     * @return item should created
     */ 
    public boolean shouldCreateCurrentItem() {
	return getController().shouldCreateCurrentItem();
    }

    public int getSize() {
	// Full controller count, independent of chunk or page limits.
	return getController().getItems().size();
    }

    public long getCollapseSize() {
	return getController().getCollapseSize();
    }

    public boolean isShowCollapseToggle() {
	return getController().getIsShowCollapseToggle();
    }
    /**
     * gets total item count
     * @return total item count
     */ 
    public long getTotalItemCount() {
	return getController().getTotalItemCount();
    }
    /**
     * gets display content of given item by list content format
     * @return formatted content
     */ 
    public String getDisplayContent(SHIListItem item) {
	return getController().getDisplayContent(item);
    }
    /**
     * gets param list used in {@link SHIListItem}
     * @param item given item
     * @return Map param list
     */ 
    public Map<String, String[]> getParamData(SHIListItem item) {
	return getController().getParamData(item);
    }
    /**
     * gets param list as string to use in url param e.g. param1=value1&param2=value2
     * @param item 
     * @return param list
     */ 
    public String getParamDataAsParamString(SHIListItem item) {
	return getController().getParamDataAsParamString(item);
    }

    private static Predicate<SHIListItem> attributeMatches(String key, String value) {
	// An item lacking the attribute makes getAttributeValue's result the receiver of equals; a
	// null there throws.
	return item -> item.getAttributeValue(key).equals(value);
    }
}
