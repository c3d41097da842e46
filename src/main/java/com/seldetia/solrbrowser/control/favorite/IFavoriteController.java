package com.seldetia.solrbrowser.control.favorite;

import com.seldetia.solrbrowser.model.favorite.IFavoriteItem;

import java.util.List;

/**
 * Interface for favorites.
 * 
 */
public interface IFavoriteController {

    /**
     * 
     * @return all favorite items
     */
    List<IFavoriteItem> getItems();

    void setItems(List<IFavoriteItem> items);

    /**
     * 
     * @param alias
     * @return true, if alias is in the favorites, otherwise false
     */
    boolean getIsContainsAlias(String alias);

    /**
     * Relies on the list's contains, so item equality decides the result.
     */
    boolean getIsContainsItem(IFavoriteItem item);

    boolean removeItem(IFavoriteItem item);

    boolean addItem(IFavoriteItem item);

    /**
     * Returns true when the edit was applied.
     */
    boolean editItem();

    IFavoriteItem getItem(String alias);
    
    /**
     * Loads the favorite item of the actually displayed page.
     * 
     * @return The favorite item.
     */
    IFavoriteItem getCurrentFavorite();
    
    String getDefaultParentAliasChain();
    
    /**
     * Loads the title of the actually displayed page.
     * 
     * @return The title.
     */
    String getTitle();
    
    /**
     * Loads the success url of the actually displayed page.
     * 
     * @return The success url.
     */
    String getSuccessUrl();
    
    String getCurrentFavoriteMeta(String field);
    
    /**
     * Implementations that cache items override this to reload them.
     */
    default void refresh() {
        // do nothing as default
    }
}
