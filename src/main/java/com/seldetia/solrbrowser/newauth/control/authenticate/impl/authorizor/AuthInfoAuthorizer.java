/*
 * Grants or denies actions by evaluating configured conditions against the auth infos held by a
 * user. For an action name, getConditions reads a list of condition strings from the
 * configuration, parses each into an AuthInfoCondition and caches the list. authorize then walks
 * that list in order, checks the user's matching auth info first with the NULL test and then by
 * the info's type, and returns the first result other than UNDEFINED. setConfig has to be called
 * before the first lookup of an uncached action, and setPropertyPrefix only affects actions not
 * yet cached.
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
import com.seldetia.solrbrowser.util.impl.SHIListUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.PatternSyntaxException;

public class AuthInfoAuthorizer implements IAuthorizer {
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(AuthInfoAuthorizer.class);
	private static final String PROPERTY_PREFIX_DEFAULT = "com.seldetia.solrbrowser.auth.authorizor.authinfo.";
	private static final String PROPERTY_INFIX_ACTION = "ACTION.";
	private static final String METHOD_CONTENT_NULL = "NULL";
	private String propertyPrefix = PROPERTY_PREFIX_DEFAULT;
	private IConfigurationServiceProvider config = null;
	/**
	 * Maps an action name to its parsed conditions; an action with no configured strings maps to
	 * an empty list, so later calls for that name do not read the configuration again.
	 */
	protected Map<String, List<AuthInfoCondition>> authActionCache = new Hashtable<String, List<AuthInfoCondition>>();
	
	public void setConfig(IConfigurationServiceProvider config) {
		this.config = config;
	}
	
	/**
	 * A null or empty prefix falls back to the default, and a trailing dot is appended if missing,
	 * e.g. "my.auth" becomes "my.auth." so action X is read from "my.auth.ACTION.X".
	 */
	public void setPropertyPrefix(String propertyPrefix) {
		if(StringUtil.isNullOrEmpty(propertyPrefix)) {
			propertyPrefix = PROPERTY_PREFIX_DEFAULT;
		}
		if(!propertyPrefix.endsWith(".")) {
			propertyPrefix += ".";
		}
		this.propertyPrefix = propertyPrefix;
	}

	@Override
	public Authorization authorize(User user, AuthAction action) {
		// Enum actions are looked up by their constant name, so they share one condition list with
		// any custom action of the same name.
		return authorize(user, action.name());
	}

	@Override
	public Authorization authorize(User user, AuthAction action, String id) {
		// Id-scoped actions are not evaluated by this authorizer and always yield UNDEFINED.
		return Authorization.UNDEFINED;
	}

	@Override
	public Authorization authorize(User user, DocAuthAction action, SHIDocument doc) {
		// The document is not consulted; only the action's name selects the conditions.
		return authorize(user, action.name());
	}
	
	@Override
	public Authorization customAuthorize(User user, String action) {
		// Free-form action names take the same path as enum names, so a custom name must match the
		// configured key suffix exactly.
		return authorize(user, action);
	}

	
	
//complex methods///////////////////////////////////////////////////////////////////////////////

	protected List<AuthInfoCondition> getConditions(String actionName) {
		List<AuthInfoCondition> conditions = authActionCache.get(actionName);
		if(conditions == null) {
			// The key is prefix + "ACTION." + action name, e.g. with the default prefix action X
			// is read from "com.seldetia.solrbrowser.auth.authorizor.authinfo.ACTION.X".
			List<String> conditionStrings = config.getList(propertyPrefix + PROPERTY_INFIX_ACTION + actionName);
			if(conditionStrings != null && !conditionStrings.isEmpty()) {
				conditions = new ArrayList<AuthInfoCondition>(conditionStrings.size());
				for(String currentConditionString : conditionStrings) {
					try {
						// A string that fails to parse is logged and skipped, so the remaining
						// conditions still apply; if all fail, an empty list is cached and the
						// action stays UNDEFINED.
						conditions.add(createCondition(currentConditionString));
					} catch (InvalidConditionException e) {
						LOGGER.error("invalid auth condition: " + e.getMessage());
					}
				}
			} else {
				conditions = Collections.emptyList();
			}
			// Empty results are cached too, so an unconfigured action is not re-read on every
			// call.
			authActionCache.put(actionName, conditions);
		}
		return conditions;
	}

	/**
	 * Parses one condition string; a subclass can override this to supply its own condition type.
	 */
	protected AuthInfoCondition createCondition(String conditionString) throws InvalidConditionException {
		return new AuthInfoCondition(conditionString);
	}
	/**
	 * gets a user Authorization for the action as String
	 */
	@SuppressWarnings("unchecked")
	protected Authorization authorize(User user, String actionName) {
		LOGGER.debug("Getting authorization for action '" + actionName + "'");
		List<AuthInfoCondition> conditions = getConditions(actionName); 
		if(conditions == null || conditions.isEmpty()) {
			LOGGER.debug("No conditions found, returning 'UNDEFINED'");
			return Authorization.UNDEFINED;
		} else {
			for(AuthInfoCondition currentCondition : conditions) {
				// The info is looked up by the condition's enum constant; a missing entry yields
				// null, which each check below accepts without throwing.
				Object authInfo = user.getAuthInfos().get(currentCondition.getAuthInfoEnum());
				// The NULL test is settled here; a null result means the condition still needs the
				// type-specific check.
				Boolean conditionResult = checkCommonConditions(authInfo, currentCondition);
				if(conditionResult == null) {//uncommon method -> get AuthInfoType to handle
					// Each cast assumes the stored info has the class of the condition's declared
					// type; an info stored as a different class throws ClassCastException here.
					switch(currentCondition.getAuthInfoType()) {
						case BOOL: conditionResult = checkBoolCondition((Boolean)authInfo, currentCondition); break;
						case DATE: conditionResult = checkDateCondition((Date)authInfo, currentCondition); break;
						case INT: conditionResult = checkIntCondition((Integer)authInfo, currentCondition); break;
						case STRING: conditionResult = checkStringCondition((String)authInfo, currentCondition); break;
						case STRINGLIST: conditionResult = checkStringListCondition((List<String>)authInfo, currentCondition); break;
						case STRINGMAP: conditionResult = checkStringMapCondition((Map<String, ? extends Collection<String>>)authInfo, currentCondition); break;
						default: LOGGER.warn("unhandled AuthInfoType: " + currentCondition.getAuthInfoType().name());
					}
				}
				Authorization authorization;
				// Null from any check means the condition could not decide, so it counts as
				// UNDEFINED and the next condition is tried.
				if(conditionResult == null) {
					authorization = Authorization.UNDEFINED;
				} else if (conditionResult.booleanValue()) {
					authorization = currentCondition.getAuthorization();
				} else {
					authorization = currentCondition.getElseAuthorization();
				}
				// List order is precedence: once a condition yields ALLOW, later conditions are
				// never checked; a false result with no else part is UNDEFINED and falls through.
				if(!Authorization.UNDEFINED.equals(authorization)) {//return on first valid handling
					LOGGER.debug("got '" + authorization.name() + "' for action " + actionName);
					return authorization;
				}
			}
			// Every condition was undecided or yielded UNDEFINED.
			LOGGER.debug("got 'UNDEFINED' for action " + actionName);
			return Authorization.UNDEFINED;
		}
	}

	/**
	 * check the condition methods provided by the abstract class type
	 */
	protected Boolean checkCommonConditions(Object authInfo, AuthInfoCondition condition) {
		// Only the literal content "NULL" is handled here: IS is true when the user has no such
		// info, NOT when it has one. Any other method with NULL content logs an error and returns
		// null, so the type check then treats "NULL" as an ordinary value.
		String methodContent = condition.getMethodContent();
		if(METHOD_CONTENT_NULL.equals(methodContent)) {
			switch(condition.getMethod()) {
				case IS: return authInfo == null;
				case NOT: return authInfo != null;
				default: LOGGER.error("unhandled method type: " + condition.getMethod().name());
			}
		}
		return null;
	}

	protected Boolean checkBoolCondition(Boolean authInfo, AuthInfoCondition condition) {
		String methodContent = condition.getMethodContent();
		// Content that is not a boolean makes the condition false, so its else authorization
		// applies.
		Boolean compareValue = StringUtil.getBoolean(methodContent);
		if(compareValue == null) {
			LOGGER.error("invalid methodContent: " + methodContent + "; must be 'NULL' or boolean value");
			return Boolean.FALSE;
		}
		switch(condition.getMethod()) {
			// Calling equals on the parsed value means a missing info does not throw: IS gives
			// false and NOT gives true when the user lacks the info.
			case IS: return compareValue.equals(authInfo);
			case NOT: return !(compareValue.equals(authInfo));
			default: LOGGER.error("unhandled method type: " + condition.getMethod().name());
		}
		// Methods other than IS and NOT end here with null, which authorize treats as UNDEFINED.
		return null;
	}

	protected Boolean checkDateCondition(Date authInfo, AuthInfoCondition condition) {
		LOGGER.error("no special date conditions implemented yet");
		return null;
	}

	protected Boolean checkIntCondition(Integer authInfo, AuthInfoCondition condition) {
		LOGGER.error("no special int conditions implemented yet");
		return null;
	}

	protected Boolean checkStringCondition(String authInfo, AuthInfoCondition condition) {
		String methodContent = condition.getMethodContent();
		String compareValue = methodContent;
		if(compareValue == null) {
			LOGGER.error("invalid methodContent: " + methodContent + "; must not be null!");
			return Boolean.FALSE;
		}
		switch(condition.getMethod()) {
			// EQ is an exact, case-sensitive comparison; a missing info never equals.
			case EQ: return compareValue.equals(authInfo);
			case EQUALSANY: {
				// Values are split on single spaces, e.g. "a b" matches "a" or "b"; two adjacent
				// spaces create an empty token that matches an empty info string.
				String[] compareValues = compareValue.split(" ");
				for(String value : compareValues) {
					if(value.equals(authInfo)) {
						return true;
					}
				}
				return false;
			}
			default: LOGGER.error("unhandled method type: " + condition.getMethod().name());
		}
		return null;
	}

	protected Boolean checkStringListCondition(List<String> authInfo, AuthInfoCondition condition) {
		String methodContent = condition.getMethodContent();
		String compareValue = methodContent;
		if(compareValue == null) {
			LOGGER.error("invalid methodContent: " + methodContent + "; must not be null!");
			return Boolean.FALSE;
		}
		switch(condition.getMethod()) {
			// True when any list entry begins with the content; an empty content matches any
			// non-empty list, and a missing or empty list gives false.
			case STARTSWITH: {
				if(authInfo != null) {
					for(String info : authInfo) {
						if(info.startsWith(compareValue)) {
							return true;
						}
					}
				}
				return false;
			}
			default: LOGGER.error("unhandled method type: " + condition.getMethod().name());
		}
		return null;
	}

	protected Boolean checkStringMapCondition(Map<String, ? extends Collection<String>> authInfo, AuthInfoCondition condition) {
		String methodContent = condition.getMethodContent();
		// Empty content is rejected here as well as null, returning false so the else
		// authorization applies.
		if(StringUtil.isNullOrEmpty(methodContent)) {
			LOGGER.error("invalid methodContent: " + methodContent + "; must not be null!");
			return Boolean.FALSE;
		}
		switch(condition.getMethod()) {
			case CONTAINSKEY: { 
				if(authInfo != null) {
					// Only key presence counts; the key may map to an empty collection.
					return authInfo.containsKey(methodContent);
				}
				return false;
			}
			case KEYVALUECONTAINS: {
				if(authInfo != null) {
					// Splits at the first comma and trims spaces around it: "k , a,b" gives key
					// "k" and value "a,b", so the value may itself contain commas; content without
					// a comma gives one part and fails below.
					String[] splits = methodContent.split("\\s*,\\s*",  2);
					if(splits.length != 2) {
						LOGGER.error("invalid methodContent: " + methodContent + "; must be 2 comma-separated values");
						return false;
					}
					Collection<String> values = authInfo.get(splits[0]);
					if(SHIListUtil.isNullOrEmpty(values)) {
						return false;
					}
					// Exact membership test of the value in the key's collection.
					return values.contains(splits[1]);
				}
				return false;
			}
			case KEYVALUEMATCHES: {
				if(authInfo != null) {
					String[] splits = methodContent.split("\\s*,\\s*",  2);
					if(splits.length != 2) {
						LOGGER.error("invalid methodContent: " + methodContent + "; must be 2 comma-separated values");
						return false;
					}
					Collection<String> values = authInfo.get(splits[0]);
					if(SHIListUtil.isNullOrEmpty(values)) {
						return false;
					}
					for(String value : values) {
						try {
							// String.matches needs the whole entry to match, e.g. pattern "ab.*"
							// matches "abc", but pattern "b" does not match "abc".
							if(value.matches(splits[1])) {
								return true;
							}
						} catch (PatternSyntaxException e) {
							LOGGER.error("KEYVALUEMATCHES: no valid regex: " + splits[1]);
							// An invalid regex fails on the first entry, so the loop stops and the
							// condition is false rather than retrying each entry.
							break;
						}
					}
					return false;
				}
				return false;
			}
			default: LOGGER.error("unhandled method type: " + condition.getMethod().name());
		}
		return null;
	}

	
}
