/*
 * Turns the user's license-code check from LicCodeHandler into an authorization for an action. A
 * per-action HandleAction read from the configuration maps the check's true or false to an
 * Authorization, and an undecided (null) check yields UNDEFINED. For document actions the code
 * comes from the first tree node holding the document, and the check runs only when the action is
 * configured as HANDLE or HANDLE_INVERT.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.impl.authorizor;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.model.tree.ITreeNodeData;
import com.seldetia.solrbrowser.newauth.control.authenticate.AuthAction;
import com.seldetia.solrbrowser.newauth.control.authenticate.DocAuthAction;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthorizer;
import com.seldetia.solrbrowser.newauth.control.authenticate.impl.LicCodeHandler;
import com.seldetia.solrbrowser.newauth.model.authenticate.Authorization;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.document.SHIDocument;
import com.seldetia.solrbrowser.util.impl.StringUtil;

public class CDPLicCodeAuthorizer extends LicCodeHandler implements IAuthorizer {
	private static final String PROPERTY_HANDLE_ACTIONS = "com.seldetia.solrbrowser.auth.authorizer.liccode.HANDLE_ACTIONS";//configures how each action is handled by this authorizer
	
	@Override
	public Authorization authorize(User user, AuthAction action) {
		// Non-document actions check the user with no node code, and unlike the document path,
		// whatever HandleAction is configured is passed on to getAuthorization.
		Boolean isNodeAllowed = isCodeAllowed(user, null);
		if(isNodeAllowed == null) {
			return Authorization.UNDEFINED;
		}
		
		HandleAction handleAction = HandleAction.getHandleAction(action.name(),  getConfig(), PROPERTY_HANDLE_ACTIONS);
		return handleAction.getAuthorization(isNodeAllowed.booleanValue());
	}
	
	@Override
	public Authorization authorize(User user, DocAuthAction action, SHIDocument doc) {
		HandleAction handleAction = HandleAction.getHandleAction(action.name(),  getConfig(), PROPERTY_HANDLE_ACTIONS);
		if(!HandleAction.HANDLE.equals(handleAction) && !HandleAction.HANDLE_INVERT.equals(handleAction)) {
			return Authorization.UNDEFINED;
		}
		
		ITreeNodeData docNode = getTreeAccess().getFirstNodeWithDoc(doc.getDocId());
		Boolean isNodeAllowed = null;
		if(docNode == null) {
			// Documents not found in the tree are checked like code-free nodes only when this
			// configuration flag is set; otherwise the result stays UNDEFINED.
			if(getConfig().getBooleanEntry("com.seldetia.solrbrowser.auth.authorizer.liccode.", PropertieEntry.CDP_LICCODE_AUTHORIZE_NOT_IN_TREE)) {
				isNodeAllowed = isCodeAllowed(user, null);
			} else {
				isNodeAllowed = null;
			}
		} else if (StringUtil.isNullOrEmpty(docNode.getCode())) {
			isNodeAllowed = isCodeAllowed(user, null);
		} else {
			isNodeAllowed = isCodeAllowed(user, docNode.getCode());
		}
		if(isNodeAllowed == null) {
			return Authorization.UNDEFINED;
		}
		
		return handleAction.getAuthorization(isNodeAllowed.booleanValue());
	}

}
