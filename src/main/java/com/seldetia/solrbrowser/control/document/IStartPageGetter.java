package com.seldetia.solrbrowser.control.document;

import com.seldetia.solrbrowser.newauth.model.authenticate.User;

/**
 * is used from DocumentController to get Startpage 
 *
 */
public interface IStartPageGetter {

	/**
	 * returns the startpage for the given user
	 * 
	 * @param user
	 * @return
	 */
	public abstract String getStartPage(User user);

}
