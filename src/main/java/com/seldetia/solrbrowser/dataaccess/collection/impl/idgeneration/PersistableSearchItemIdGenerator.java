/*
 * Scopes search ids to a user by appending the current user's id from the auth controller to the
 * parent's type and digest parameters, giving type_digest_userId; setAuthController must be called
 * before any id is generated.
 */
package com.seldetia.solrbrowser.dataaccess.collection.impl.idgeneration;

import com.seldetia.solrbrowser.model.collection.SHIListItem;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;

import java.util.ArrayList;
import java.util.List;

public class PersistableSearchItemIdGenerator  extends BasicSearchItemIdGenerator 
{
	private IAuthController authController;
	
	@Override
	public List<String> getIdParameters(SHIListItem item) 
	{		
		List<String> idParams = new ArrayList<String>();
		
		// If serialization failed, the parent list is empty, so the id becomes the user id alone.
		idParams.addAll(super.getIdParameters(item));
		idParams.add(getAuthController().getCurrentUser().getUserId());
		
		return idParams;
	}
	
	public IAuthController getAuthController() {
		return authController;
	}
	
	public void setAuthController(IAuthController authController) 
	{
		this.authController = authController;
	}
	
}
