/*
 * Decides an Authorization for a user against general, id-scoped, custom or document actions.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate;

import com.seldetia.solrbrowser.newauth.model.authenticate.Authorization;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.document.SHIDocument;

public interface IAuthorizer {

	public Authorization authorize(User user, AuthAction action);
	
	/**
	 * Unless overridden, id-scoped and custom checks return UNDEFINED rather than a grant or a
	 * denial.
	 */
	public default Authorization authorize(User user, AuthAction action, String id) {
		return Authorization.UNDEFINED;
	}
	
	public default Authorization customAuthorize(User user, String action) {
		return Authorization.UNDEFINED;
	}
	
	public Authorization authorize(User user, DocAuthAction docAction, SHIDocument document);

}
