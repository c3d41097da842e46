/*
 * Query enhancer that holds a favorite controller supplied through its setter, which enhance
 * checks for null before reading the controller's items. Its name is always the fully qualified
 * class name, and setName ignores its argument.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.control.favorite.IFavoriteController;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.favorite.IFavoriteItem;
import com.seldetia.solrbrowser.model.query.SHIQuery;

public class FavoriteQueryEnhancer implements ISHIQueryEnhancer {
    
    private IFavoriteController favoriteController;
    
    public IFavoriteController getFavoriteController() {
        return favoriteController;
    }
    
    public void setFavoriteController(IFavoriteController favoriteController) {
        this.favoriteController = favoriteController;
    }
    
    @Override
    public void enhance(SHIQuery query) {
        if (null != getFavoriteController()) {
            for (IFavoriteItem item : getFavoriteController().getItems()) {
                
            }
        }
    }
    
    @Override
    public void setName(String name) {
        
    }
    
    @Override
    public String getName() {
        // getClass() reports the runtime class, so a subclass would report its own name here.
        return getClass().getName();
    }
}
