/*
 * Replaces the inherited favorite check of the textmarker bean. Whenever the
 * textmarkerCreateFavorite request parameter is non-blank, the current item is added to the
 * favorite list held in the field.
 */
package com.seldetia.solrbrowser.view.notes;

import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.core.collection.impl.SHIListController;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.view.textmarker.TextmarkerBean;

public class TextmarkerFavCombinatorBB extends TextmarkerBean {
    
    private SHIListController favoriteListController;
    
    @Override
    protected void checkFavorite() {
        
        String sSaveFavorite = ((Controller) getTextmarkerController()).getParam("textmarkerCreateFavorite");
        
         if (!StringUtil.isNullOrEmpty(sSaveFavorite, true)) {
            
            // If adding fails, the inherited flags switch to show the failure message and hide the
            // success one. On success both flags stay as they were.
            boolean success = favoriteListController.addCurrentItem();
            if (!success) {
                renderSaveFailMessage = true;
                renderSaveSuccessMessage = false;
            }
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
