/*
 * Hook that adds to or changes a favorite item in place, returning nothing.
 */
package com.seldetia.solrbrowser.control.favorite.enhancer;

import com.seldetia.solrbrowser.model.favorite.IFavoriteItem;

public interface IFavItemEnhancer {

  void enhance(IFavoriteItem item);
}
