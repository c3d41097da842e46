package com.seldetia.solrbrowser.dataaccess.collection.enhancer;

import com.seldetia.solrbrowser.SHIBase;
import com.seldetia.solrbrowser.dataaccess.collection.IListItemEnhancer;
import com.seldetia.solrbrowser.model.collection.SHIListItem;

/**
 * This enhancer adds the id of the listitem as an attribute. 
 * During transfer notes and other holders nesting the item as a solrinputField lists items
 * and so lose their id.
 *
 */
public class IdAttributeEnhancer extends SHIBase implements IListItemEnhancer {

    /**
     * Keeps the id in the attributes so it survives transfer as a nested field.
     */
    @Override
    public void enhance(SHIListItem item) {
        item.getAttributes().put("id",new String[] {item.getId()});
        
    }

}
