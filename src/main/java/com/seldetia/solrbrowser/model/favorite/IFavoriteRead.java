package com.seldetia.solrbrowser.model.favorite;

import java.util.List;

/**
 * Reads one or more documents representing active favorites.
 */
public interface IFavoriteRead {
    
    /**
     * Reads the favorites for a user.
     * @return The favorite items representing a users active favorites.
     */
    List<IFavoriteItem> read();
    
    /**
     * Reads the document represented by the url.
     * @param url The url of the document to read.
     * @return The favorite item for the document.
     */
    IFavoriteItem readOne(String url);
    
    /**
     * Tests whether the current user has the specified url as a favorite.
     * @param url The url of the document to test.
     * @return True if the favorite exists, false otherwise.
     */
    boolean contains(String url);

}
