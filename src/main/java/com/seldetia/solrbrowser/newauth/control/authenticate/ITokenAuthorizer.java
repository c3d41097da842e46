/*
 * Decides a document action from a document id and an access token.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate;

public interface ITokenAuthorizer {
	public boolean authorize(DocAuthAction docAction, String documentId, String token);

}
