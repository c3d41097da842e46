/*
 * Document item factory whose authorization checks ask for the ADD_FAVORITE action on the current
 * document instead of ADD_TO_HISTORY.
 */
package com.seldetia.solrbrowser.dataaccess.collection.impl;

import com.seldetia.solrbrowser.newauth.control.authenticate.DocAuthAction;

public class FavoriteItemFactoryAccess extends DocumentItemFactoryAccess {

	@Override
	protected boolean checkAuthorization() {
		return getAuthController().authorizeForCurrentDoc(DocAuthAction.ADD_FAVORITE);
	}

}
