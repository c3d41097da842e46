/*
 * Decides whether a user may use a licence code by checking it against the LICCODES list stored in
 * the user's auth info. When no code is given, the code of a tree node is used instead; that node
 * comes from a configured alias, or else from the tree root, and is cached. isCodeAllowed returns
 * a three-way result in which null means no decision.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.dataaccess.ITree;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessFactory;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;
import com.seldetia.solrbrowser.model.IModelFacadeRead;
import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.model.tree.ITreeNodeData;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringListAuthInfo;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.List;

public class LicCodeHandler {
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(LicCodeHandler.class);
	
	protected static final String COMMON_PROPERTY_PREFIX = "com.seldetia.solrbrowser.auth.authorizer.liccode.";
	private static final String PROPERTY_ALIAS_TO_CHECK = COMMON_PROPERTY_PREFIX + "ALIAS_TO_CHECK";
	private static final String PROPERTY_HANDLE_IF_NO_CODE = COMMON_PROPERTY_PREFIX + "HANDLE_NO_CODE";
	
	/**
	 * setModelFacade must be called first; without it the config and tree access used below are
	 * null.
	 */
	private IModelFacadeRead mfr = null;
	private ITreeNodeData nodeToCheck = null;
	private ITree treeAccess = null;
	
	public void setModelFacade(ModelFacade modelFacade) {
		this.mfr = modelFacade;
		// Replaces the tree access and clears the cached node, so the node is looked up again
		// through the new facade.
		this.treeAccess = (ITree) DataAccessFactory.getDataAccessObject(DataAccessTypes.CDP);
		this.nodeToCheck = null;
	}
	
	protected IModelFacadeRead getModelFacade() {
		return this.mfr;
	}
	
	protected IConfigurationServiceProvider getConfig() {
		return getModelFacade().getConfiguration();
	}
	
	protected ITree getTreeAccess() {
		return this.treeAccess;
	}
	
	/**
	 * Only a non-null node is cached, so a failed lookup is logged and retried on the next call.
	 */
	public ITreeNodeData getNodeToCheck() {
		if (this.nodeToCheck != null)
			return this.nodeToCheck;
		
		final String aliasToCheck = getConfig().getString(PROPERTY_ALIAS_TO_CHECK);
		final ITreeNodeData nodeToCheck;
		// An empty or missing alias setting means the root node's code applies.
		if (StringUtil.isNullOrEmpty(aliasToCheck))
			// retrieve Root Node
			nodeToCheck = this.treeAccess.getRootNode();
		else
			// retrieve from given alias
			nodeToCheck = this.treeAccess.getNode(aliasToCheck);
		
		if (nodeToCheck == null)
			LOGGER.error("did not get node to check (alias: '" + aliasToCheck + "')");
		else
			// set field
			this.nodeToCheck = nodeToCheck;
		
		return nodeToCheck;
	}
	
	/**
	 * Returns null when the node needed for a default code is missing, or when the code is empty
	 * and HANDLE_NO_CODE is true; an empty code with that setting false returns TRUE.
	 */
	public Boolean isCodeAllowed(User user, String codeToCheck) {
		Boolean licCodeAllowed = Boolean.TRUE;
		
		if (codeToCheck == null) {
			final ITreeNodeData defaultNode = getNodeToCheck();
			if (defaultNode == null)
				return null;
			
			// use the code of the node to check as codeToCheck
			codeToCheck = defaultNode.getCode();
		}
		
		// For code "A", a user with codes ["A","B"] gets TRUE, and a user with no code list or an
		// empty one gets FALSE.
		if (!StringUtil.isNullOrEmpty(codeToCheck)) {
			final List<String> usersLicCodes = user.getAuthInfos().get(StringListAuthInfo.LICCODES);
			licCodeAllowed = (usersLicCodes != null && usersLicCodes.size() > 0 && usersLicCodes.contains(codeToCheck));
		} else {
			// decide if no code is handled or not
			if (getConfig().getBoolean(PROPERTY_HANDLE_IF_NO_CODE, false))
				return null;
		}
		
		return licCodeAllowed;
	}
}
