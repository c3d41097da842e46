/*
 * Map-backed favorite item in which every field holds an array of strings. It also has a static
 * factory that builds an item from tree node data by wrapping each value in a single-element
 * array.
 */
package com.seldetia.solrbrowser.model.favorite.impl;

import com.seldetia.solrbrowser.model.favorite.IFavoriteItem;
import com.seldetia.solrbrowser.model.tree.ITreeNodeData;

import java.util.HashMap;
import java.util.Map;

public class FavoriteItemImpl implements IFavoriteItem {
    
    private Map<String, String[]> data;
    
    public FavoriteItemImpl() {
        data = new HashMap<>();
    }
    
    /**
     * Keeps the given map itself rather than a copy, so later changes made through either
     * reference are seen by both.
     */
    public FavoriteItemImpl(Map<String, String[]> data) {
        this.data = data;
    }
    
    @Override
    public Map<String, String[]> getData() {
        return data;
    }

    @Override
    public void setData(Map<String, String[]> data) {
        this.data = data;
    }

    @Override
    public String[] get(String key) {
        // Returns null both for a missing key and for a key that is mapped to null.
        return data.containsKey(key) ? data.get(key) : null;
    }
    
    @Override
    public String getFirstValue(String key) {
        String[] values = get(key);
        // Null when the key is missing or its array is empty; any values after the first are
        // ignored.
        return values != null && values.length > 0 ? values[0] : null;
    }
    
    /**
     * Creates a favorite item from the data of the tree node.
     * @param node The tree node to build the favorite item from.
     * @return The new favorite item.
     */
    public static IFavoriteItem apply(ITreeNodeData node) {
        
        Map<String, String[]> data = new HashMap<>();
        
        // Each string entry of the node becomes a one-element array, so the node's data is turned
        // into the item's array-valued form.
        for (Map.Entry<String, String> entry : node.getData().entrySet()) {
            data.put(entry.getKey(), new String[]{ entry.getValue() });
        }
        
        // Written after the node's own entries, so these fixed keys replace any node entry of the
        // same name; a null getter result is stored as a one-element array holding null.
        data.put("alias", new String[]{ node.getAlias() });
        data.put("aliasChain", new String[]{ node.getAliasChain() });
        data.put("parentAliasChain", new String[]{ node.getParentAliasChain() });
        data.put("src", new String[]{ node.getDocID() });
        data.put("anchor", new String[]{ node.getAnchor() });
        data.put("company", new String[]{ node.getCompany() });
        data.put("itemCounter", new String[]{ node.getItemCounter() });
        data.put("title", new String[]{ node.getTitle() });
        data.put("type", new String[]{ node.getType() });
        data.put("user", new String[]{ node.getUser() });
        
        return new FavoriteItemImpl(data);
        
    }

}
