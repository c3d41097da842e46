package com.seldetia.solrbrowser.dataaccess.collection;

import com.seldetia.solrbrowser.core.collection.impl.SHIListItemUpdate;
import com.seldetia.solrbrowser.model.collection.ListItemType;
import com.seldetia.solrbrowser.model.collection.SHIListItem;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * Stores list items per item type.
 */
public interface ISHIListDataAccess {

    /**
     * Fetches an item with the given id.
     * @param type
     * @param id
     * @return
     */
    SHIListItem get(ListItemType type, String id);
    List<SHIListItem> gets(ListItemType type);
    SHIListItem create(ListItemType type,SHIListItem item);
    
    boolean update(ListItemType type,SHIListItem item);
    /**
     * Not supported unless an implementation overrides it, because the default throws.
     */
    default boolean updateAtomic(ListItemType type, SHIListItemUpdate item) {
        throw new UnsupportedOperationException();
    }
    
    boolean delete(ListItemType type,String id);
    boolean delete(ListItemType type,SHIListItem item);
    
    /**
     * Default implementation iterates over all items and persists them individually.
     * @param type
     * @param items
     */
     default void persist(ListItemType type, Collection<SHIListItem> items) {
        // Upsert by id: an existing item is updated and a new one is created. Each item costs one
        // get plus one write.
        for (SHIListItem item : items) {
            SHIListItem persistedItem = this.get(type, item.getId());
            if(persistedItem != null){
                this.update(type, item);
            } else {
                this.create(type, item);
            }
        }
    }
    
    /**
     * This is a hack. QueryState is an orthogonal concept which should
     * not be built in here. Thus, the default implementation is sufficient 
     * and the object should be 'decorated' by 'the' QueryParamPlugin as a 
     * replacement for this in the least invasive/hacky way possible.
     * @return
     */
    default int getQueryState(ListItemType type) {
        return 0;
    }
    
    /**
     * Returns -1 when the total count is unknown.
     */
    default long getTotalItemCount(ListItemType type) {
    	return -1;
    }
    
    /**
     * Scans all items of the type and returns the first where every key has at least one matching
     * value. For example, {"a":["1","2"]} matches an item whose a is "2". An item lacking an
     * attribute value does not match that key.
     */
    default Optional<SHIListItem> findItemByAttributes(ListItemType type, Map<String, String[]> attributesToMatch) {
        return gets(type).stream()
                .filter(item -> 
                attributesToMatch
                        .entrySet()
                        .stream()
                        .allMatch(entry -> Stream.of(entry.getValue()).anyMatch(val -> Objects.equals(item.getAttributeValue(entry.getKey()), val))))
                        .findFirst();
    }
    
}
