/*
 * Decides whether the current user may perform an action, based on the JSF view being requested
 * rather than on the user. For each action name it loads textual conditions from configuration
 * once, parses them into ViewActionCondition objects and caches them. authorize then matches each
 * condition against the request's servlet path and returns the first result that is not UNDEFINED.
 * A set of protected helpers each evaluates one AuthInfoCondition against a value of a given type,
 * returning null when a case is not handled.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.impl.authorizor;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.newauth.control.authenticate.AuthAction;
import com.seldetia.solrbrowser.newauth.control.authenticate.DocAuthAction;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthorizer;
import com.seldetia.solrbrowser.newauth.model.authenticate.Authorization;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.document.SHIDocument;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

public class ViewActionAuthorizer implements IAuthorizer 
{
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(ViewActionAuthorizer.class);
	/**
	 * Configuration keys are built as prefix + "ACTION." + action name.
	 */
	private static final String PROPERTY_PREFIX_DEFAULT = "com.seldetia.solrbrowser.auth.authorizor.view.";
	private static final String PROPERTY_INFIX_ACTION = "ACTION.";
	/**
	 * Literal method content that makes checkCommonConditions test the value for null instead of
	 * comparing it.
	 */
	private static final String METHOD_CONTENT_NULL = "NULL";
	
	private String propertyPrefix;
	private IConfigurationServiceProvider config;
	/**
	 * Holds an empty list for actions with no configured conditions, so configuration is not read
	 * again for them.
	 */
	private Map<String, List<ViewActionCondition>> viewActionCache; // caching of already loaded conditions
	
	public ViewActionAuthorizer() 
	{
		this.propertyPrefix = PROPERTY_PREFIX_DEFAULT;
		this.config = null;
		this.viewActionCache = new Hashtable<String, List<ViewActionCondition>>();
	}
	
	/**
	 * Must be set before the first uncached getConditions call, otherwise config.getList throws a
	 * NullPointerException.
	 */
	public void setConfig(IConfigurationServiceProvider config)
	{
		this.config = config;
	}
	
	/**
	 * Null or empty falls back to the default, and a trailing dot is added if missing, so
	 * "my.prefix" becomes "my.prefix.".
	 */
	public void setPropertyPrefix(String propertyPrefix)
	{
		if (StringUtil.isNullOrEmpty(propertyPrefix))
		{
			propertyPrefix = PROPERTY_PREFIX_DEFAULT;
		}
		if (!propertyPrefix.endsWith("."))
		{
			propertyPrefix += ".";
		}
		this.propertyPrefix = propertyPrefix;
	}

	/**
	 * Only the enum name is used, so the rules for an action come from configuration alone.
	 */
	@Override
	public Authorization authorize(User user, AuthAction action) 
	{
		return authorize(user, action.name());
	}

	/**
	 * The document is ignored: document actions are judged by view, like plain actions with the
	 * same name.
	 */
	@Override
	public Authorization authorize(User user, DocAuthAction action, SHIDocument doc) 
	{
		return authorize(user, action.name());
	}
	
	/**
	 * Returns the cached list for the action, or reads and parses it on first request; the result
	 * is never null once config is set.
	 */
	protected List<ViewActionCondition> getConditions(String actionName)
	{
		List<ViewActionCondition> conditions = viewActionCache.get(actionName);
		
		if (conditions == null) // need to load conditions from configuration 
		{
			// For an action named X with the default prefix the key is
			// "com.seldetia.solrbrowser.auth.authorizor.view.ACTION.X".
			List<String> conditionStrings = config.getList(this.propertyPrefix + PROPERTY_INFIX_ACTION + actionName);
			if (conditionStrings != null && conditionStrings.size() > 0) // we got conditions for given action
			{
				conditions = new ArrayList<ViewActionCondition>(conditionStrings.size());
				
				for (String currentConditionString : conditionStrings) 
				{
					try
					{
						conditions.add(new ViewActionCondition(currentConditionString));
					}
					catch (InvalidConditionException e)
					{
						// A malformed entry is logged and dropped, so the list can be shorter than
						// the configured one, or empty.
						LOGGER.error(e.getMessage());
					}
				}
			}
			// A missing or empty list is cached as an immutable empty list.
			if (conditionStrings == null || conditionStrings.size() < 1)
			{
				conditions = Collections.emptyList();
			}
			viewActionCache.put(actionName, conditions);
		}
		return conditions;
	}
	
	/**
	 * Conditions are evaluated in configured order; a matching condition yields its authorization,
	 * a non-matching one its else authorization.
	 */
	protected Authorization authorize(User user, String actionName)
	{
		Authorization authorization = Authorization.UNDEFINED; // the return value
		Boolean conditionResult = null; // result of the current condition check
		// Requires an active JSF request; the view compared against is the servlet path, for
		// example "/page.jsf".
		HttpServletRequest currentRequest = (HttpServletRequest)FacesContext.getCurrentInstance().getExternalContext().getRequest();
		String view = currentRequest.getServletPath();
		List<ViewActionCondition> conditions = getConditions(actionName);
		
		if (conditions != null && conditions.size() >= 1)
		
		for (ViewActionCondition currentCondition : conditions) 
		{
			ViewCheckMethod method = currentCondition.getMethod();
			if (method != null)
			switch (method) 
			{
			case ANYMATCH:
				// Content "/a.jsf|/b.jsf" gives ["/a.jsf", "/b.jsf"]; a servlet path "/B.jsf"
				// matches because the comparison ignores case.
				List<String> toMatch = Arrays.asList(currentCondition.getMethodContent().split("\\|"));
				conditionResult = toMatch.stream().anyMatch(view::equalsIgnoreCase);
				break;

			default:
				LOGGER.warn("unhandled Method: " + method.name());
				break;
			}
			if (conditionResult == null)
			{
				authorization = Authorization.UNDEFINED;
			}
			else if (conditionResult)
			{
				authorization = currentCondition.getAuthorization();
			}
			else
			{
				authorization = currentCondition.getElseAuthorization();
			}
			// The first condition that produces a non-UNDEFINED authorization decides; later
			// conditions are not consulted.
			if (Authorization.UNDEFINED.equals(authorization))
			{
				authorization = Authorization.UNDEFINED;
			}
			else
			{
				return authorization; // condition check gave meaningful result
			}
		}
		// Reached only when no condition gave a non-UNDEFINED result, so the value here is
		// UNDEFINED.
		return authorization;
	}
	
	/**
	 * Handles only the content "NULL": IS is true for a null value and NOT is true for a non-null
	 * one. Any other content, or another method with "NULL", returns null, meaning the case is not
	 * decided here.
	 */
	protected Boolean checkCommonConditions(Object authInfo, AuthInfoCondition condition)
	{
		String methodContent = condition.getMethodContent();
		if (METHOD_CONTENT_NULL.equals(methodContent)) // condition's methodContent is 'NULL'
		{
			switch (condition.getMethod()) 
			{
			case IS:
				return authInfo == null;
			case NOT:
				return authInfo != null;
				
			default:
				LOGGER.error("unhandled method type: " + condition.getMethod().name());
				break;
			}
		}
		return null;
	}
	
	/**
	 * StringUtil.getBoolean parses the content; if it yields null the check returns false. IS
	 * compares for equality, so a null authInfo gives false for IS and true for NOT.
	 */
	protected Boolean checkBoolCondition(Boolean authInfo, AuthInfoCondition condition)
	{
		String methodContent = condition.getMethodContent();
		Boolean compareValue = null;
		compareValue = StringUtil.getBoolean(methodContent);
		if (compareValue == null)
		{
			LOGGER.error("invalid methodContent: " + methodContent + "; must be 'NULL' or boolean value");
			return false;
		}
		switch (condition.getMethod()) 
		{
		case IS:
			return compareValue.equals(authInfo);
		case NOT:
			return !compareValue.equals(authInfo);
			
		default:
			LOGGER.error("unhandled method type: " + condition.getMethod().name());
			return null;
		}
	}
	
	/**
	 * Not implemented: always logs and returns null.
	 */
	protected Boolean checkDateCondition(Date authInfo, AuthInfoCondition condition)
	{
		LOGGER.error("no special date conditions implemented yet");
		return null;
	}
	
	/**
	 * Not implemented: always logs and returns null.
	 */
	protected Boolean checkIntCondition(Integer authInfo, AuthInfoCondition condition)
	{
		LOGGER.error("no special int conditions implemented yet");
		return null;
	}
	
	/**
	 * EQ is an exact, case-sensitive match. EQUALSANY splits the content on single spaces, so
	 * content "a b" with authInfo "b" gives true. A null authInfo gives false, and unknown methods
	 * give null.
	 */
	protected Boolean checkStringCondition(String authInfo, AuthInfoCondition condition)
	{
		String methodContent = condition.getMethodContent();
		String compareValue = null;
		compareValue = methodContent; // TODO transformation needed?
		if (compareValue == null)
		{
			LOGGER.error("invalid methodContent: " + methodContent + "; must be 'NULL' or boolean value");
			return false;
		}
		switch (condition.getMethod()) 
		{
		case EQ:
			return compareValue.equals(authInfo);
		case EQUALSANY:
			String[] compareValues = compareValue.split(" ");
			for (String value : compareValues) 
			{
				if (value.equals(authInfo))
				{
					return true;
				}
			}
			return false;
			
		default:
			LOGGER.error("unhandled method type: " + condition.getMethod().name());
			return null;
		}
	}
	
	/**
	 * STARTSWITH is true if any element starts with the content. An empty list or any other method
	 * gives false, and authInfo must not be null.
	 */
	protected Boolean checkStringListCondition(List<String> authInfo, AuthInfoCondition condition)
	{
		String methodContent = condition.getMethodContent();
		String compareValue = null;
		compareValue = methodContent; // TODO transformation needed?
		if (compareValue == null)
		{
			LOGGER.error("invalid methodContent: " + methodContent + "; must be 'NULL' or boolean value");
			return false;
		}
		switch (condition.getMethod()) 
		{
		case STARTSWITH:
			for (String info : authInfo) 
			{
				if (info.startsWith(compareValue))
				{
					return true;
				}
			}
			return false;

		default:
			return false;
		}
	}
	
	/**
	 * CONTAINSKEY checks the content as a map key; a null map or any other method gives false.
	 */
	protected Boolean checkStringMapCondition(Map<String,? extends Collection<String>> authInfo, AuthInfoCondition condition)
	{
		String methodContent = condition.getMethodContent();
		String compareValue = null;
		compareValue = methodContent; // TODO transformation needed?
		if (compareValue == null)
		{
			LOGGER.error("invalid methodContent: " + methodContent + "; must be 'NULL' or boolean value");
			return false;
		}
		switch (condition.getMethod()) 
		{
		case CONTAINSKEY:
			if (authInfo != null)
			{
				return authInfo.containsKey(compareValue);
			}
			return false;

		default:
			return false;
		}
	}
}
