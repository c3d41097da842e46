/*
 * Backing bean that forwards favourite-list operations to an injected IFavoriteController and
 * turns the results and exceptions into navigation outcomes: "success", "failure", or null to stay
 * on the same view. Aliases come either from the current request's "alias" and "aliasChain"
 * parameters or from an item's "aliasChain" value, taking the text after the last "/". getParam
 * casts the controller to Controller, so the injected object must be both types. Request-driven
 * methods such as removeItem() and getIsContainsAlias() depend on those request parameters.
 */
package com.seldetia.solrbrowser.view.favorite;

import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.favorite.IFavoriteController;
import com.seldetia.solrbrowser.model.favorite.IFavoriteItem;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.List;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;

/**
 * view backing bean for facesfront. document browser Must be simple as possible.
 *
 */
public class FavoriteBB
{
	private IFavoriteController favoriteController;

	public List<IFavoriteItem> getItems()
	{
		return this.getFavoriteController().getItems();
	}

	public void setFavoriteController(IFavoriteController favoriteController)
	{
		this.favoriteController = favoriteController;
	}

	public IFavoriteController getFavoriteController()
	{
		return this.favoriteController;
	}

	public String getCurrentFavoriteAlias()
	{
		return favoriteController.getCurrentFavoriteMeta("alias");
	}

	public IFavoriteItem getFavoriteByAlias(String alias)
	{
		return favoriteController.getItem(alias);
	}
	
	public String getCurrentFavoriteTitle()
	{
		return favoriteController.getCurrentFavoriteMeta("title");
	}

	/**
	 * Reads the "alias" request parameter and asks the controller whether that alias is already a
	 * favourite.
	 */
	public boolean getIsContainsAlias()
	{
		return this.getIsContainsAlias(this.getParam("alias"));
	}

	public boolean getIsContainsAlias(String alias)
	{
		return this.favoriteController.getIsContainsAlias(alias);
	}

	/**
	 * The current document can be added only while its request alias is not yet in the favourites.
	 */
	public boolean canAddCurrentDoc()
	{
		return !this.getIsContainsAlias();
	}

	public boolean getIsContainsItem(IFavoriteItem item)
	{
		return this.favoriteController.getIsContainsItem(item);
	}

	public boolean removeItem(IFavoriteItem item)
	{
		return this.favoriteController.removeItem(item);
	}

	public void removeItem()
	{
		String alias = this.getParam("alias");
		// When "alias" is blank, the last segment of "aliasChain" is used, so "root/docs/abc"
		// gives "abc"; a chain without "/" is used whole, because lastIndexOf returns -1 and
		// substring then starts at 0.
		if (StringUtil.isNullOrEmpty(alias, true))
		{
			String aliasChain = this.getParam("aliasChain");
			if (!StringUtil.isNullOrEmpty(aliasChain, true))
			{
				alias = aliasChain.substring(aliasChain.lastIndexOf("/") + 1);
			}
		}
		// If both parameters are blank, the blank or null alias is passed to getItem unchanged.
		IFavoriteItem item = this.getFavoriteController().getItem(alias);
		this.favoriteController.removeItem(item);
	}

	public void addItem()
	{
		IFavoriteItem item = this.favoriteController.getCurrentFavorite();
		this.favoriteController.addItem(item);		
	}

	public String editItem()
	{
		if (this.favoriteController
				.editItem())
		{
			// sucess, forces redirect to the success url
			///////////////////
			// begin redirect
			ExternalContext ec = FacesContext.getCurrentInstance().getExternalContext();
			try
			{
				// After a successful edit the response is redirected to the controller's success
				// URL; a failed redirect is swallowed and null is still returned.
				ec.redirect(this.getFavoriteController().getSuccessUrl());
			}
			catch (Exception e)
			{
				// if raises exception, will return null, and not
				// propagate the internal error.
			}
			// end redirect
			///////////////////
			
			return null;
		}
		else
		{
			// editItemNoRedirect below returns the same outcomes but never redirects.
			return "failure";
		}
	}

	public String editItemNoRedirect()
	{
		if (this.favoriteController
				.editItem())
		{
			// sucess, keep at same page
			return null;
		}
		else
		{
			return "failure";
		}
	}

	public String getParam(String key)
	{
		// The cast requires the injected favourite controller to be a Controller subclass, or a
		// ClassCastException is thrown.
		return ((Controller) (this.getFavoriteController())).getParam(key);
	}

	public String getDefaultParentAliasChain()
	{
		return this.getFavoriteController()
				.getDefaultParentAliasChain();
	}
	
	public String getTitle()
	{
		return this.getFavoriteController()
				.getTitle();
	}

	public String saveItem()
	{
		try
		{
			this.addItem();
			// Any exception from addItem becomes the "failure" outcome instead of propagating.
			return "success";
		}
		catch (Exception e)
		{
			return "failure";
		}
	}

	public String deleteItem(String outcome)
	{
		try
		{
			this.removeItem();
		}
		catch (Exception e)
		{
			return "failure";
		}

		// After a successful removal, a null or empty outcome gives null, keeping the current
		// view; any other outcome is returned as given.
		return StringUtil.isNullOrEmpty(outcome) ? null : outcome;
	}

	public String deleteItem()
	{
		return this.deleteItem("");
	}

	public String deleteItem(IFavoriteItem item)
	{
		return this.deleteItem(item, "");
	}
	
	public String deleteItem(IFavoriteItem item, String outcome)
	{
		try
		{
			this.removeItem(item);
		}
		catch (Exception e)
		{
			return "failure";
		}

		return StringUtil.isNullOrEmpty(outcome) ? null : outcome;
	}

	public String getAlias(IFavoriteItem item)
	{
		String aliasChain = item.getFirstValue("aliasChain");
		// Uses the same last-segment rule as removeItem(): an "aliasChain" of "a/b/c" gives "c".
		return aliasChain.substring(aliasChain.lastIndexOf("/") + 1);
	}

	public String getParentAliasChain(IFavoriteItem item)
	{
		String aliasChain = item.getFirstValue("aliasChain");
		// For "a/b/c" this returns "a/b"; a chain without "/" returns an empty string.
		int index = aliasChain.lastIndexOf("/");
		return index < 0 ? "" : aliasChain.substring(0, index);
	}
	
	public void refresh()
	{
		this.favoriteController.refresh();
	}
}
