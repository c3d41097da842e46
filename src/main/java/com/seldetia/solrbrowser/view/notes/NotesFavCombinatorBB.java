/*
 * Turns on favorites when a note is saved. NotesBB.saveNote calls checkFavorite first, and this
 * override adds the current item to the favorite list whenever notesPdfCreateFavorite is
 * non-blank, not only for "create". It skips the base class's favorite bean.
 */
package com.seldetia.solrbrowser.view.notes;

import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.core.collection.impl.SHIListController;
import com.seldetia.solrbrowser.util.impl.StringUtil;

/**
 * This controller combines the notes functionality with the favorite functionality. 
 */
public class NotesFavCombinatorBB extends NotesBB {
    
    /**
     * Has to be set through the setter before saveNote runs with that parameter.
     */
    private SHIListController favoriteListController;
    
    @Override
    protected void checkFavorite() {
        
        String sSaveFavorite = ((Controller) getNotesController()).getParam("notesPdfCreateFavorite");
        
         if (!StringUtil.isNullOrEmpty(sSaveFavorite, true)) {
            
            favoriteListController.addCurrentItem();
         }
    }

    public SHIListController getFavoriteListController() {
        return favoriteListController;
    }

    public void setFavoriteListController(
            SHIListController favoriteListController) {
        this.favoriteListController = favoriteListController;
    }
    
}
