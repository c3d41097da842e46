/*
 * Allows any document action on a document whose id contains "scaffold", and leaves everything
 * else undecided, including actions that are not tied to a document.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.impl.authorizor;

import com.seldetia.solrbrowser.newauth.control.authenticate.AuthAction;
import com.seldetia.solrbrowser.newauth.control.authenticate.DocAuthAction;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthorizer;
import com.seldetia.solrbrowser.newauth.model.authenticate.Authorization;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.document.SHIDocument;

public class ScaffoldAllowAuthorizer implements IAuthorizer {

	@Override
	public Authorization authorize(User user, AuthAction action) {
		return Authorization.UNDEFINED;
	}

	@Override
	public Authorization authorize(User user, DocAuthAction action, SHIDocument doc) {
		// A null document or id falls through to UNDEFINED. The match is a case-sensitive
		// substring test, so "my-scaffold-1" matches but "Scaffold" does not.
		if (doc != null && doc.getDocId() != null && doc.getDocId().contains("scaffold")) {
			return Authorization.ALLOW;
		}
		return Authorization.UNDEFINED;
	}
}
