/*
 * Allows or denies a document action by matching the doc id against regex lists from
 * configuration. The keys are propertyPrefix + "ACTION." + either the action name or "ALL",
 * followed by ".DENY" or ".ALLOW". They are checked as action DENY, action ALLOW, ALL DENY, then
 * ALL ALLOW, and the first list with a matching regex decides. An action-specific ALLOW therefore
 * wins over an ALL DENY, and if nothing matches the result is UNDEFINED. setConfig must be called
 * before authorize.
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

import java.util.List;
import java.util.regex.PatternSyntaxException;

public class FilenameRegexAuthorizer implements IAuthorizer {

	final static private ISHILogger LOGGER = ShiLoggerFactory.getLogger(AuthInfoAuthorizer.class);

	final static private String PROPERTY_PREFIX_DEFAULT = "com.seldetia.solrbrowser.auth.authorizor.filenameregex.";
	final static private String PROPERTY_INFIX_ACTION = "ACTION.";
	final static private String PROPERY_INFIX_SUFFIX_DENY = ".DENY";
	final static private String PROPERY_INFIX_SUFFIX_ALLOW = ".ALLOW";
	final static private String PROPERY_INFIX_ALLACTIONS = "ALL";

	private String propertyPrefix = PROPERTY_PREFIX_DEFAULT;
	private IConfigurationServiceProvider config = null;

	public void setConfig(IConfigurationServiceProvider config) {
		this.config = config;
	}

	/**
	 * Normalises the prefix: null or empty becomes the default, and a missing trailing dot is
	 * added, e.g. "my.auth" becomes "my.auth.".
	 */
	public void setPropertyPrefix(String propertyPrefix) {
		if (StringUtil.isNullOrEmpty(propertyPrefix))
			propertyPrefix = PROPERTY_PREFIX_DEFAULT;
		if (!propertyPrefix.endsWith("."))
			propertyPrefix += ".";
		this.propertyPrefix = propertyPrefix;
	}

	@Override
	public Authorization authorize(User user, AuthAction action) {
		// this authorizer cant handle general actions
		return Authorization.UNDEFINED;
	}

	@Override
	public Authorization authorize(User user, DocAuthAction action, SHIDocument doc) {
		if (doc == null) {
			LOGGER.error("no doc");
			return Authorization.UNDEFINED;
		}
		String docId = doc.getDocId();

		if (StringUtil.isNullOrEmpty(docId)) {
			LOGGER.error("no docId");
			return Authorization.UNDEFINED;
		}

		// With a null action only the ALL lists are consulted.
		if (action != null) {
			if (oneRegexMatches(propertyPrefix + PROPERTY_INFIX_ACTION + action.name() + PROPERY_INFIX_SUFFIX_DENY,
					docId))
				return Authorization.DENY;
			if (oneRegexMatches(propertyPrefix + PROPERTY_INFIX_ACTION + action.name() + PROPERY_INFIX_SUFFIX_ALLOW,
					docId))
				return Authorization.ALLOW;
		}
		if (oneRegexMatches(propertyPrefix + PROPERTY_INFIX_ACTION + PROPERY_INFIX_ALLACTIONS + PROPERY_INFIX_SUFFIX_DENY,
				docId))
			return Authorization.DENY;
		if (oneRegexMatches(propertyPrefix + PROPERTY_INFIX_ACTION + PROPERY_INFIX_ALLACTIONS + PROPERY_INFIX_SUFFIX_ALLOW,
				docId))
			return Authorization.ALLOW;
		return Authorization.UNDEFINED;

	}


	/**
	 * checks whether any of the regexes configured in the property matches the doc name
	 */
	private boolean oneRegexMatches(String propertyName, String docName) {
		// An absent or empty list counts as no match.
		List<String> regexes = config.getList(propertyName);
		if (regexes == null || regexes.size() < 1)
			return false;
		for (String regex : regexes) {
			try {
				// matches() must cover the whole doc id, so a regex like "abc" won't match "xabc".
				if (docName.matches(regex))
					return true;
			}
			catch (PatternSyntaxException e) {
				// An invalid regex is logged and skipped, and the remaining regexes are still
				// tried.
				LOGGER.error("invalid regex: "+regex, e);
			}
		}
		return false;
		
	}
}
