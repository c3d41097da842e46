/*
 * Allows document actions on documents that sit in a demo node of the tree and otherwise leaves
 * the decision UNDEFINED, so it never denies. setModelFacade supplies the configuration and the
 * tree access and has to be called before authorize. authorize reads the handled action names from
 * the configuration on each call, then looks up the document's tree node.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.impl.authorizor;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.dataaccess.ITree;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessFactory;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;
import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.model.tree.ITreeNodeData;
import com.seldetia.solrbrowser.newauth.control.authenticate.AuthAction;
import com.seldetia.solrbrowser.newauth.control.authenticate.DocAuthAction;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthorizer;
import com.seldetia.solrbrowser.newauth.model.authenticate.Authorization;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.document.SHIDocument;

import java.util.List;

public class CDPDemoFlagAuthorizer implements IAuthorizer {

	private static final String PROPERTY_PREFIX = "com.seldetia.solrbrowser.auth.authorizer.demoflag.";
	private static final String PROPERTY_HANDLE_ACTIONS = PROPERTY_PREFIX + "HANDLE_ACTIONS";//actions handled by this authorizer; all others stay undefined
	private ITree treeAccess = null;
	private IConfigurationServiceProvider config = null;
	public void setModelFacade(ModelFacade modelFacade) {
		this.config = modelFacade.getConfiguration();
		this.treeAccess = (ITree) DataAccessFactory.getDataAccessObject(DataAccessTypes.CDP);
	}

	@Override
	public Authorization authorize(User user, AuthAction action) {
		// Non-document actions are not evaluated here.
		return Authorization.UNDEFINED;
	}
	
	@Override
	public Authorization authorize(User user, DocAuthAction action, SHIDocument doc) {
		List<String> actionsToHandle = config.getList(PROPERTY_HANDLE_ACTIONS);
		// An action is handled only if its name is listed; a missing or empty list leaves every
		// document action UNDEFINED.
		if(actionsToHandle == null || actionsToHandle.size() < 1 || !actionsToHandle.contains(action.name())) {
			return Authorization.UNDEFINED;
		}
		
		// Only the first node holding the document is checked, so a document placed in several
		// nodes is judged by that one node's demo flag.
		ITreeNodeData treeNode = treeAccess.getFirstNodeWithDoc(doc.getDocId());
		if(treeNode != null && treeNode.isDemo()) {
			return Authorization.ALLOW;
		}
		return Authorization.UNDEFINED;
	}

}
