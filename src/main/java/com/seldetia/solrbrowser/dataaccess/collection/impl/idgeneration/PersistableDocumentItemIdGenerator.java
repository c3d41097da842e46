/*
 * Scopes document ids to a user: the parent's type and docId parameters are followed by the
 * current user's id from the auth controller, giving type_docId_userId. The controller must be set
 * through setAuthController before any id is generated.
 */
package com.seldetia.solrbrowser.dataaccess.collection.impl.idgeneration;

import com.seldetia.solrbrowser.model.collection.SHIListItem;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;

import java.util.ArrayList;
import java.util.List;

public class PersistableDocumentItemIdGenerator extends BasicDocumentItemIdGenerator{

	private IAuthController authController;
	
	@Override
	public List<String> getIdParameters(SHIListItem item) {
		
		List<String> idParams = new ArrayList<String>();
		
		idParams.addAll(super.getIdParameters(item));
		// Added last, so the user id is always the final underscore-separated segment.
		idParams.add(getAuthController().getCurrentUser().getUserId());
		
		return idParams;
	}
	
	public IAuthController getAuthController() {
		return authController;
	}
	public void setAuthController(IAuthController authController) {
		this.authController = authController;
	}
		
}
