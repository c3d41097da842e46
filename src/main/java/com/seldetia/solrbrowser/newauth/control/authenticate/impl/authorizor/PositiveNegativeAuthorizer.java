/*
 * Grants document actions by matching substrings of the document id against configured lists, in
 * one of two modes chosen by a boolean property. With optimistic access, every handled action is
 * allowed unless the id contains an entry of the negative list; otherwise only ids containing an
 * entry of the positive list are allowed. The code never returns DENY: every other case yields
 * UNDEFINED, so another authorizer can decide.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.impl.authorizor;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.newauth.control.authenticate.AuthAction;
import com.seldetia.solrbrowser.newauth.control.authenticate.DocAuthAction;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthorizer;
import com.seldetia.solrbrowser.newauth.model.authenticate.Authorization;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.document.SHIDocument;

import java.util.List;

public class PositiveNegativeAuthorizer implements IAuthorizer {
	/** Every property of this authorizer starts with the prefix configured here */
	private final static String PROPERTY_PREFIX = "com.seldetia.solrbrowser.auth.authorizer.positiveNegative.";
	
	/** The actions handled by this authorizer. Other actions are ignored by this authorizer */
	private final static String PROPERTY_HANDLE_ACTIONS = PROPERTY_PREFIX + "HANDLE_ACTIONS";
	
	private final static String PROPERTY_OPTIMISTIC = PROPERTY_PREFIX + "OPTIMISTIC_ACCESS";
	
	private final static String PROPERTY_POSITIVE_LIST = PROPERTY_PREFIX + "POSITIVE_LIST";
	
	private final static String PROPERTY_NEGATIVE_LIST = PROPERTY_PREFIX + "NEGATIVE_LIST";
	
	private IConfigurationServiceProvider config = null;
	
	public void setModelFacade(ModelFacade modelFacade) {
		// The configuration is taken once here, so this setter has to run before any authorize
		// call.
		config = modelFacade.getConfiguration();
	}

	@Override
	public Authorization authorize(User user, AuthAction action) {
		return Authorization.UNDEFINED;
	}

	@Override
	public Authorization authorize(User user, DocAuthAction action, SHIDocument doc) {
		List<String> actionsToHandle = config.getList(PROPERTY_HANDLE_ACTIONS);
		// Defaults to false, so without this property the positive list decides.
		Boolean optimisticAccess = config.getBoolean(PROPERTY_OPTIMISTIC, false);
		List<String> positiveList = config.getList(PROPERTY_POSITIVE_LIST);
		List<String> negativeList = config.getList(PROPERTY_NEGATIVE_LIST);
		// Only actions whose enum name appears in the handle list are judged here; all others stay
		// UNDEFINED.
		if(actionsToHandle != null && actionsToHandle.size() >= 1 && actionsToHandle.contains(action.name())){
			String docId = doc.getDocId();
			if(docId != null && !"".equals(docId)){
				if(optimisticAccess){
					for(String negative : negativeList){
						// Null or empty entries are skipped. For example, the entry "draft"
						// matches the id "a-draft-7", which gives UNDEFINED rather than DENY.
						if(negative != null && !"".equals(negative) && docId.contains(negative)){
							return Authorization.UNDEFINED;
						}
					}
					return Authorization.ALLOW;
				}else{
					for(String positive : positiveList){
						if(positive != null && !"".equals(positive) && docId.contains(positive)){
							return Authorization.ALLOW;
						}
					}
					return Authorization.UNDEFINED;
				}
			}else{
				return Authorization.UNDEFINED;
			}
		}else{
			return Authorization.UNDEFINED;
		}
	}
}
