/*
 * Describes a partial update of one list item by id. The item's fields map to change types and
 * their new values, and the data access's updateAtomic applies them.
 */
package com.seldetia.solrbrowser.core.collection.impl;

import java.util.HashMap;
import java.util.Map;

public class SHIListItemUpdate {
    private String id;
    /**
     * Maps each field name to its change type and values, so one field holds one change.
     */
    private Map<String, Map<SHIListItemUpdateType, String[]>> changes = new HashMap<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Map<String, Map<SHIListItemUpdateType, String[]>> getChanges() {
        return changes;
    }

    public void setChanges(Map<String, Map<SHIListItemUpdateType, String[]>> changes) {
        this.changes = changes;
    }

    /**
     * Calling this again for the same field replaces the earlier change, so only the last SET per
     * field is kept.
     */
    public void addChange(SHIListItemUpdateType type, String field, String value) {
        Map<SHIListItemUpdateType, String[]> change = new HashMap<SHIListItemUpdateType, String[]>();
        change.put(type, new String[] {value});
        changes.put(field, change);
    }
}
