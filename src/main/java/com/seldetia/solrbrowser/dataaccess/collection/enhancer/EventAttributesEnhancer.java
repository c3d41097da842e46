/*
 * Records the current search parameters on an item when an event is active. It asks the param
 * container controller for the current event and takes the attribute names configured for that
 * event. The save-search utility then builds a string array from the container's params, those
 * names and the base class's conf. A non-empty result is stored as the item's search attribute.
 */
package com.seldetia.solrbrowser.dataaccess.collection.enhancer;

import com.seldetia.solrbrowser.SHIBase;
import com.seldetia.solrbrowser.control.paramcontainer.impl.ParamContainerController;
import com.seldetia.solrbrowser.dataaccess.collection.IListItemEnhancer;
import com.seldetia.solrbrowser.model.collection.SHIListItem;
import com.seldetia.solrbrowser.util.impl.SaveSearchUtil;

import java.util.List;
import java.util.Map;

public class EventAttributesEnhancer extends SHIBase implements IListItemEnhancer {
    
    private ParamContainerController paramContainerController;

    public ParamContainerController getParamContainerController() {
        return paramContainerController;
    }

    public void setParamContainerController(ParamContainerController paramContainerController) {
        this.paramContainerController = paramContainerController;
    }

    @Override
    public void enhance(SHIListItem item) {
        String event = paramContainerController.getCurrentEvent();
        // With no current event the item is left unchanged.
        if (event != null) {
            List<String> configuredAttributes = paramContainerController
                    .getCurrentEventParams(event);
            String[] saveSearchValue =
                    SaveSearchUtil.getInstance().buildAttributesString(
                            paramContainerController.getParamContainer().getParams(),
                            configuredAttributes, conf);
            // An empty array leaves any previous search attribute in place instead of clearing it.
            if (saveSearchValue.length > 0) {
                Map<String, String[]> attrs = item.getAttributes();
                attrs.put("search", saveSearchValue);
            }
        }
    }

}
