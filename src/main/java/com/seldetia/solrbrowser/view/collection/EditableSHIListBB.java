package com.seldetia.solrbrowser.view.collection;

import com.seldetia.solrbrowser.model.collection.SHIListItem;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;

public class EditableSHIListBB extends
	PageSHIListBB {

    @Override
    @PostConstruct
    public void init() {
	super.init();
    }
    /**
     * Adds a current-view item to the list
     *
        * @return success
     */
    public boolean addCurrentItem() {
	// A request carrying an id edits that item instead of adding a new one.
	if(getController() != null) {
	    String id = getController().getParam("id");
	    if(StringUtils.isNotEmpty(id)) {
		return updateItem();
	    }
	}
	// Reached also when the controller is null, which then throws.
	return getController().addCurrentItem();
    }
    /**
     * Deletes the current-view item from the list
     *
     * @return boolean - success
     */
    public boolean deleteCurrentItem() {
	return getController().deleteCurrentItem();
    }
    /**
     * Adds a given item to the list
     *
     * @param item
     * The item which will be added
     * @return boolean - success
     */
    public boolean addItem(SHIListItem item) {
	return getController().addItem(item);
    }
    /**
     * Updates the item with the given id(param:id)
     *
     * @return success
     */
    public boolean updateItem() {
	String id = getController().getParam("id");

	// Every known parameter key is copied, so absent ones are sent with the value getParam returns
	// for them.
	Map<String, String> updateData = new HashMap<String, String>();
	for(String param : getController().getModelFacade().getParamModel().getKeyset())
	{
	    updateData.put(param, getController().getParam(param));
	}
	return getController().updateItem(id,updateData);
    }
    /**
     * Deletes the given item from the list
     *
     * @param item
     * The item which will be deleted
     * @return boolean - success
     */
    public boolean deleteItem(SHIListItem item) {
	return getController().deleteItem(item);
    }
    /**
     * Deletes the item with the given id(param:id)
     *
     * @return success
     */
    public boolean deleteItem() {
	String id = getController().getParam("id");
	return getController().deleteItemById(id);
    }
    /**
     * Source and target ids come from request parameters.
     */
    public boolean swapItems() {
	String sourceId = getController().getParam("sourceId");
	String targetId = getController().getParam("targetId");
	return getController().swapItems(sourceId, targetId);

    }

    public int getItemSize() {
	// Only reflects the last getItems or getList call; it is not recomputed here.
	return this.itemSize;
    }
}
