/*
 * Declares the facade for authentication and authorization. It covers login, permission checks for
 * general, product-scoped, document and custom actions, the current user and logout, collected
 * auth messages, and request parameters.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate;

import com.seldetia.solrbrowser.control.document.IDocumentControllerV2;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageList;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.document.SHIDocument;

public interface IAuthController {
	
	public boolean authenticate();
	public boolean authorize(AuthAction action);
	/**
	 * Unless overridden, this denies every product-scoped action.
	 */
	public default boolean authorize(AuthAction action, String productId) {
		return false;
	}
	public boolean authorize(DocAuthAction docAction, String documentId);
	public boolean authorize(DocAuthAction docAction, SHIDocument document);
	public boolean authorize(DocAuthAction docAction, String documentId, String token);
	
	public boolean authorizeForCurrentDoc(DocAuthAction docAction);
	/**
	 * Unless overridden, this denies every custom action.
	 */
	public default boolean customAuthorize(String action){
		return false;
	}

	public User getCurrentUser();
	public void logout(LogoutInfo logoutInfo);
	
	public AuthMessageList getLastAuthMessages();
	public void clearAuthMessages();
	
	void setDocumentController(IDocumentControllerV2 documentControllerV2);

	public boolean isUser();
	public String getParam(String paramName); 
	public boolean isLoggedIn();
	public void preValidate();
	
	public String getLoginPage();
}
