package com.seldetia.solrbrowser.model.favorite;

import com.seldetia.solrbrowser.dataaccess.edit.LockException;

import java.util.List;

/**
 * Commits one or many favorites to Solr.
 */
public interface IFavoriteWrite {
    
    /**
     * Commits a batch of favorites to Solr.
     * @param items The favorites to be committed to Solr.
     * @return True if the favorite was committed, false otherwise.
     */
    boolean write(List<IFavoriteItem> items) throws LockException;
    
    /**
     * Commits a favorite to Solr.
     * @param item The favorite to be committed to Solr.
     * @return True if the favorite was committed, false otherwise.
     */
    boolean write(IFavoriteItem item) throws LockException;
    
    /**
     * Removes a favorite from the active favorites for the current user.
     * @param item The favorite to remove.
     * @return True if the favorite was removed.
     */
    boolean remove(IFavoriteItem item) throws LockException;
    
    /**
     * Removes a set of favorites from the active favorites for the current user.
     * @param items The favorites to remove.
     * @return True if the favorites were removed.
     */
    boolean remove(List<IFavoriteItem> items) throws LockException;
    

}
