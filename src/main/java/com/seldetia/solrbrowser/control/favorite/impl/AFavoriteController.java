/*
 * Keeps a list of favorite items and answers lookups against their "alias" and "src" values. The
 * list is supplied through setItems and must be set before any lookup or change, since those
 * iterate it directly. addItem refuses an item whose alias already appears as the src of a stored
 * item, and removeItem relies on the items' equals. getCurrentFavoriteMeta matches the request's
 * alias parameter against each item's src.
 */
package com.seldetia.solrbrowser.control.favorite.impl;

import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.favorite.IFavoriteController;
import com.seldetia.solrbrowser.model.favorite.IFavoriteItem;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;

public abstract class AFavoriteController extends Controller implements IFavoriteController {
	
	private List<IFavoriteItem> items;
	
	@Override
	public List<IFavoriteItem> getItems() {
		return this.items;
	}
	
    @Override
    public void setItems(List<IFavoriteItem> items) {
        this.items = items;
    }
    
    @Override
    public String getCurrentFavoriteMeta(String meta) {
        Optional<IFavoriteItem> favorite = loadCurrentFavoriteItem();
        // Gives an empty string, not null, when no favorite matches, though a matching item can
        // still return null for a missing field.
        if (favorite.isPresent()) {
            return favorite.get().getFirstValue(meta);
        } else {
            return "";
        }
    }
    
    private Optional<IFavoriteItem> loadCurrentFavoriteItem() {
        Optional<IFavoriteItem> currentFavorite = Optional.empty();
        IFavoriteItem buffer = null;
        String currentAlias = getParam("alias");
        if (currentAlias != null) {
            Iterator<IFavoriteItem> iter = getItems().iterator();
            while (iter.hasNext()) {
                buffer = iter.next();
                // Only items that have both an alias and a title count, and the first whose src
                // equals the request alias is taken.
                if (buffer.getFirstValue("alias") != null && buffer.getFirstValue("title") != null && currentAlias.equals(buffer.getFirstValue("src"))) {
                    currentFavorite = Optional.of(buffer);
                    break;
                }
            }
        }
        return currentFavorite;
    }
	
	@Override
	public boolean getIsContainsAlias(String alias) {
		if (StringUtil.isNullOrEmpty(alias, true)) {
			return false;
		}
		
		boolean result = false;
		Iterator<IFavoriteItem> iter = this.getItems().iterator();
		
		while (!result && iter.hasNext()) {
	        IFavoriteItem buffer = iter.next();
			// The alias argument is compared with each item's src value, not its alias.
			if (buffer.getFirstValue("src") != null) {
			    result = buffer.getFirstValue("src").contentEquals(alias);
			}
		}
		
		return result;
	}
	
	@Override
	public boolean getIsContainsItem(IFavoriteItem item) {
		return this.getItems().contains(item);
	}
	
	@Override
	public boolean addItem(IFavoriteItem item) {
		// The duplicate check compares the new item's alias with stored src values; a null or
		// blank alias passes, so such items are always added.
		if (item != null && (!this.getIsContainsAlias(item.getFirstValue("alias")))) {
			this.getItems().add(item);
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean removeItem(IFavoriteItem item) {
		// Membership and removal both depend on the items' equals implementation.
		if (item != null && this.getItems().contains(item)) {
			this.getItems().remove(item);

			return true;
		}
		
		return false;
	}
	
	@Override
	public IFavoriteItem getItem(String alias) {
		if (StringUtil.isNullOrEmpty(alias, true)) {
			return null;
		}
		
		IFavoriteItem result = null;
		Iterator<IFavoriteItem> iter = this.getItems().iterator();
		
		while (result == null && iter.hasNext()) {
			IFavoriteItem item = iter.next();
			
			String itemAlias = item.getFirstValue("alias");
			String itemSrc = item.getFirstValue("src");
			
			// Within one item the alias is tried before src, but items are scanned in order, so an
			// earlier item that matches by src wins over a later one that matches by alias.
			if (itemAlias != null && itemAlias.contentEquals(alias)) {
				result = item;
			} else if (itemSrc != null && itemSrc.contentEquals(alias)) {
                result = item;
			}
		}
		
		return result;
	}

}
