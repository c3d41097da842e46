package com.seldetia.solrbrowser.newauth.control.authenticate.impl.authorizor;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.configuration.util.ConfigUtil;
import com.seldetia.solrbrowser.newauth.control.authenticate.AuthAction;
import com.seldetia.solrbrowser.newauth.control.authenticate.DocAuthAction;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthorizer;
import com.seldetia.solrbrowser.newauth.model.authenticate.Authorization;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.document.SHIDocument;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Allows or denies actions as configured by properties.<br/>
 * The format looks like:<br/><pre>
 * <property-prefix>ACTIONS.ALLOW|ACTIONS.DENY=v1, v2, v3..
 * <property-prefix>ACTION.<ACTION_NAME>=&lt;true|false&gt;<crlf/>
 * </pre>
 * crlf means 'carriage return line feed'
 *
 */
public class SimpleAuthorizer implements IAuthorizer {
	@SuppressWarnings("unused")
	private final static ISHILogger LOGGER = ShiLoggerFactory.getLogger(SimpleAuthorizer.class);
	private final static String PROPERTY_PREFIX_DEFAULT = "com.seldetia.solrbrowser.auth.authorizor.simple.";
	private final static String PROPERTY_INFIX_ACTION = "ACTION.";
	private final static String PROPERTY_POSTFIX_ACTIONS_ALLOW = "ACTIONS.ALLOW";
	private final static String PROPERTY_POSTFIX_ACTIONS_DENY = "ACTIONS.DENY";
	/** The root of all properties for the given class */
	private String propertyPrefix = PROPERTY_PREFIX_DEFAULT;
	private IConfigurationServiceProvider config = null;
	/** Saves all allowed actions in this Authorizer. If an action is denied, the value is saved with prefix '-'. E.g.:<br/>
	 * The action 'myAction' is denied:<br/>
	 * To disallow this issue the action will be saved as '-myAction'.
	 */
	private List<String> actions = null;
	
	public SimpleAuthorizer() {
		
	}
	
	/** Use this constructor if you already know the AuthActions to handle */
	public SimpleAuthorizer(String[] allowedActions, String[] forbiddenActions) {
		super();
		addActions(allowedActions, forbiddenActions);
	}

	public void setConfig(IConfigurationServiceProvider config) {
		this.config = config;
	}
	
	/**
	 * Sets the property prefix. A different prefix allows to use several simple authorizers with their own
	 * properties. A missing trailing '.' is appended.
	 * 
	 * @param propertyPrefix
	 *        the prefix to use; if null or empty, #PROPERTY_PREFIX_DEFAULT will be set
	 */
	public void setPropertyPrefix(String propertyPrefix) {
		if (StringUtil.isNullOrEmpty(propertyPrefix)) {
			propertyPrefix = PROPERTY_PREFIX_DEFAULT;
		}
		if (!propertyPrefix.endsWith(".")) {
			propertyPrefix = propertyPrefix + ".";
		}
		this.propertyPrefix = propertyPrefix;
	}

	@Override
	public Authorization authorize(User user, AuthAction action) {
		return authorize(user, action.name());
	}

	@Override
	public Authorization authorize(User user, DocAuthAction action, SHIDocument doc) {
		return authorize(user, action.name());
	}

	/**
	 * Per-action boolean properties are read first and the ALLOW/DENY lists after them; in both
	 * steps a denial already stored wins over a later allow.
	 */
	protected void initActionsFromConfig() {
		actions = new ArrayList<String>();
		// Read every value for every 'ACTION'. The action is allowed if the property is true and denied if it is
		// false
		addAllValuesOfEnum(AuthAction.class);
		addAllValuesOfEnum(DocAuthAction.class);
		addActions(
				config.getStringArray(getPropertyPrefix() + PROPERTY_POSTFIX_ACTIONS_ALLOW),
				config.getStringArray(getPropertyPrefix() + PROPERTY_POSTFIX_ACTIONS_DENY)
		);
	}
	
	/**
	 * Denied entries are processed before allowed ones so an action named in both arrays ends up
	 * denied.
	 */
	protected void addActions(String[] allowedActions, String[] forbiddenActions) {
		if (actions == null) {
			actions = new ArrayList<String>();
		}
		// Store denied entries first
		if (forbiddenActions != null) {
			for (String action : forbiddenActions) {
				// The plain entry is removed so that an action is never held as both allowed and
				// denied.
				if (actions.contains(action)) {
					actions.remove(action);
				}
				actions.add("-" + action);
			}
		}
		// Now fill with allowed entries
		if (allowedActions != null) {
			for (String action : allowedActions) {
				// An allow never overrides an earlier denial stored as "-" plus the name.
				if (!actions.contains("-" + action)) {
					actions.add(action);
				}
			}
		}
	}
	
	private void addAllValuesOfEnum(Class<? extends Enum<?>> actionClass) {
		for (Enum<?> action : actionClass.getEnumConstants()) {
			String actionName = action.name();
			// A missing property returns null and leaves the action unrecorded, so it stays
			// UNDEFINED.
			Boolean allowed = ConfigUtil.getBoolean(config, getPropertyPrefix() + PROPERTY_INFIX_ACTION + actionName);
			if (allowed != null) {
				if (allowed) {
					if (!actions.contains("-" + actionName)) {
						actions.add(actionName);
					}
				} else {
					if (actions.contains(actionName)) {
						actions.remove(actionName);
					}
					actions.add("-" + actionName);
				}
			}
		}
	}
	
	protected Authorization authorize(User user, String actionName) {
		// The action list is built lazily on first use, after the config has been set; actions
		// given via the constructor skip the config entirely.
		if (actions == null) {
			initActionsFromConfig();
		}
		// Denial is checked before allowance, so a denied entry always wins.
		if (actions.contains("-" + actionName)) {
			return Authorization.DENY;
		} else if (actions.contains(actionName)) {
			return Authorization.ALLOW;
		}
		return Authorization.UNDEFINED;
	}

	protected IConfigurationServiceProvider getConfig() {
		return config;
	}

	/** The root of all properties for the given class */
	public String getPropertyPrefix() {
		// Guards against a null or empty prefix by falling back to the default with a trailing
		// '.'.
		if (StringUtil.isNullOrEmpty(propertyPrefix)) {
			setPropertyPrefix(null);
		}
		return propertyPrefix;
	}

}
