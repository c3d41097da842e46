/*
 * Answers document actions by whether the document appears in a tree. Only actions listed under
 * the HANDLE_ACTIONS property are handled. For those, it asks the CDP tree data access for the
 * first node holding the doc id and returns ALLOW when one is found, with the outcome inverted for
 * actions listed as "!name". Unlisted actions and all general actions give UNDEFINED.
 * setModelFacade must run before authorize, since it supplies both the configuration and the tree
 * access.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.impl.authorizor;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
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

public class IsInTreeDocAuthorizer implements IAuthorizer {

	final static private ISHILogger LOGGER = ShiLoggerFactory.getLogger(IsInTreeDocAuthorizer.class);
	final static private String PROPERTY_PREFIX  = "com.seldetia.solrbrowser.auth.authorizer.isintree.";
	final static private String PROPERTY_HANDLE_ACTIONS = PROPERTY_PREFIX+"HANDLE_ACTIONS";

	private ITree treeAccess = null;
	private IConfigurationServiceProvider config = null;
	/**
	 * Only the configuration comes from the facade; tree access is fetched from DataAccessFactory.
	 */
	public void setModelFacade(ModelFacade modelFacade) {
		this.config = modelFacade.getConfiguration();
		this.treeAccess = (ITree) DataAccessFactory
				.getDataAccessObject(DataAccessTypes.CDP);
		
	}

	@Override
	public Authorization authorize(User user, AuthAction action) {
		// this authorizer cant handle general actions
		return Authorization.UNDEFINED;
	}

	@Override
	public Authorization authorize(User user, DocAuthAction action, SHIDocument doc) {
		// action and doc are dereferenced without checks, so both must be non-null.
		HandleAction handleAction = HandleAction.getHandleAction(action.name(), config, PROPERTY_HANDLE_ACTIONS);
		
		// Returning early for DONT_HANDLE skips the tree lookup; getAuthorization would give
		// UNDEFINED anyway.
		if (!(HandleAction.HANDLE.equals(handleAction) || HandleAction.HANDLE_INVERT.equals(handleAction)) ) {
			return Authorization.UNDEFINED;
		}
		
		ITreeNodeData docNode = treeAccess.getFirstNodeWithDoc(doc.getDocId());
		// For example, with "!X" listed and the doc found in the tree the result is DENY, and with
		// the doc absent it is ALLOW.
		return handleAction.getAuthorization(docNode != null);
	}


}
