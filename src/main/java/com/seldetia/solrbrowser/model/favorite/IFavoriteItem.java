/*
 * Favorite item held as a map from field name to string value arrays, with keyed lookups.
 */
package com.seldetia.solrbrowser.model.favorite;

import java.util.Map;

public interface IFavoriteItem {
    
    Map<String, String[]> getData();
    
    void setData(Map<String, String[]> data);
    
    String[] get(String key);
    
    String getFirstValue(String key);

}
