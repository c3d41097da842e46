/*
 * Restricts search queries by who is logged in, using settings read from the configuration
 * provider under a property prefix. enhance first checks the required authorizations. If any of
 * them fails, it adds a filter that hides user-restricted documents and the configured
 * personalized nodes. Otherwise it picks a user, group or combined filter from the configured
 * mode. Each filter is built as a container of filter query entries and added to the query. Both
 * the configuration provider and the auth controller start as null and must be set before enhance
 * runs.
 */
package com.seldetia.solrbrowser.newauth.control.search.queryenhancer.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.helper.SHIQueryConverter;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryType;
import com.seldetia.solrbrowser.newauth.control.authenticate.AuthAction;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringListAuthInfo;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.Arrays;
import java.util.List;

public class UserFilterQueryEnhancer
	implements ISHIQueryEnhancer
{
	/**
	 * Every configuration lookup in this class is keyed by this prefix, so changing it through
	 * setPropertyPrefix changes which settings are read.
	 */
	private String propertyPrefix = "com.seldetia.solrbrowser.control.search.queryenhancer.impl.UserFilterQueryEnhancer.";
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(UserFilterQueryEnhancer.class);
	private static final String PROPERTY_USERGROUP_FIELD = "USERGROUP_FIELD";
	private IAuthController authController = null;
	private IConfigurationServiceProvider config = null;
	private String name = "UserFilterQueryEnhancer";

	/**
	 * Set the configuration service provider
	 * @param config Configuration Service Provider
	 */
	public void setConfigurationServiceProvider(IConfigurationServiceProvider config) {
		this.config = config;
	}

	@Override
	public void enhance(SHIQuery query) {

		// allMatch is true for an empty list, so a missing or empty authorization list leads
		// straight to the mode-based filters. A name that is not an AuthAction constant makes
		// valueOf throw IllegalArgumentException.
		List<String> requiredAuthorizations = config.getListEntry(propertyPrefix, PropertieEntry.USER_FILTER_REQUIRED_AUTHORIZATIONS);
		if (!requiredAuthorizations.stream()
				.map(s -> { return AuthAction.valueOf(s); })
				.allMatch(authController::authorize)) {
			filterLoggedInNodes(query);
		} else {
			String modeName = config.getStringEntry(propertyPrefix, PropertieEntry.SEARCH_ENHANCER_USERFILTER_MODE);
			// valueOf throws IllegalArgumentException if the configured mode name does not exactly
			// match GROUP, USER or COMBINED.
			UserFilterQueryMode mode = UserFilterQueryMode.valueOf(modeName);
			switch (mode) {
				case USER:
					doUserEnhancement(query);
					break;
				case GROUP:
					doGroupEnhancement(query,true);
					break;
				case COMBINED:
					doCombinedEnhancement(query);
					break;
			}
		}
	}

	/**
	 * Filter all pages that are currently restricted to a user
	 * @param query
	 */
	private void filterLoggedInNodes(SHIQuery query) {
		SHIFilterQueryContainer cont = new SHIFilterQueryContainer();
		// add filter to not show pages that restricted by user id
		String userField = config.getStringEntry(propertyPrefix, PropertieEntry.SEARCH_ENHANCER_USER_FIELD);
		// Matches every document and then removes those that have any value in the user field, so
		// only documents with no user restriction remain.
		SHIFilterQuery notUserRestrictedFq = new SHIFilterQuery("(*:* AND -" + userField + ":*)");
		cont.addFilterQueryEntry(notUserRestrictedFq);
		cont.setOperator(SHIQueryType.QueryOperator.AND);
		// The node exclusions below are appended to cont after this line has already handed it to
		// the query.
		query.addFq(cont);
		// add hidden nodes just for logged in users
		String hidePersonalizedNodes = config.getStringEntry(propertyPrefix, PropertieEntry.PERSONALIZED_NODES);
		if (StringUtil.isNullOrEmpty(hidePersonalizedNodes, true)) {
			return;
		}
		// With a setting of "a,b", two entries are added: -aliasChain:*a* and -aliasChain:*b*.
		// split drops trailing empty strings, so a value made only of commas, such as ",", gives
		// zero elements, which the size check below catches.
		List<String> nodes = Arrays.asList(hidePersonalizedNodes.split(","));
		if (nodes.size() == 0) {
			return;
		}
		for (String node : nodes) {
			cont.addFilterQueryEntry(new SHIFilterQuery("-aliasChain:*" + node + "*"));
		}
	}

	/**
	 * Add filter queries for current user's groups
	 * @param query
	 */
	private void doGroupEnhancement(SHIQuery query, boolean includeNonRestricted) {
		List<String> userGroups = authController.getCurrentUser().getAuthInfos().get(StringListAuthInfo.USERGROUPS);
		// A user with no group list, or an empty one, gets no group filter at all, and the query
		// is left unchanged.
		if (userGroups == null || userGroups.size() < 1) {
			return;
		}
		SHIFilterQueryContainer fqc = new SHIFilterQueryContainer();
		fqc.setOperator(SHIQueryType.QueryOperator.OR);
		String userGroupMetaField = config.getStringEntry(propertyPrefix, PropertieEntry.AUTH_USERGROUP_FIELD);
		LOGGER.info("usergroupmetafield = " + userGroupMetaField);
		// Both callers pass true, so documents that are not restricted to any group are always
		// added as one of the OR entries.
		if (includeNonRestricted) {
			SHIFilterQuery fq = new SHIFilterQuery("(*:* AND -" + userGroupMetaField,"*)");
			LOGGER.info("group nonrestricted filter: " + fq.toFqString());
			fqc.addFilterQueryEntry(fq);
		}
		LOGGER.info("groups: " + String.join(", ", userGroups));
		// One entry per group, combined with OR, so a document passes if its group field matches
		// any one of the user's groups.
		for (String userGroup : userGroups) {
			SHIFilterQuery fq = new SHIFilterQuery(userGroupMetaField, userGroup);

			fqc.addFilterQueryEntry(fq);
		}
		query.addFq(fqc);
	}

	/**
	 * User filter query enhancement
	 * @param query
	 */
	private void doUserEnhancement(SHIQuery query) {
		String userField = config.getStringEntry(propertyPrefix, PropertieEntry.SEARCH_ENHANCER_USER_FIELD);
		User user = authController.getCurrentUser();
		SHIFilterQueryContainer fqc = new SHIFilterQueryContainer();
		fqc.setOperator(SHIQueryType.QueryOperator.OR);
		// When enabled, documents with no user field value, or with an empty string as its value,
		// are also allowed alongside the user's own documents.
		if (config.getBooleanEntry(propertyPrefix, PropertieEntry.USERFQ_USE_UNRESTRICTED_NODES)) {

			StringBuilder rawUnrestrictedFq = new StringBuilder()
					.append("(*:* AND -" + userField + ":*)")
					.append(" OR ")
					.append(userField + ":\"\"");
			// raw query format: '(*:* AND -field:*)' -> returns documents that have no value for given field
			SHIFilterQuery notUserRestrictedFq = new SHIFilterQuery(rawUnrestrictedFq.toString());
			fqc.addFilterQueryEntry(notUserRestrictedFq);
		}
		// add user specific field
		SHIFilterQuery userFq = new SHIFilterQuery(userField + ": \"" + user.getUserId() + "\"");
		fqc.addFilterQueryEntry(userFq);
		// add company field if user has a company id authinfo and company usage is enabled
		if (user.getAuthInfos().contains(StringAuthInfo.COMPANY_ID)) {
			if (config.getBooleanEntry(propertyPrefix, PropertieEntry.USERFQ_USE_COMPANY)) {
				SHIFilterQuery companyFq = new SHIFilterQuery("company", user.getAuthInfos().get(StringAuthInfo.COMPANY_ID));
				LOGGER.info("user company: " + companyFq.toFqString());
				fqc.addFilterQueryEntry(companyFq);
			}
		}
		query.addFq(fqc);
		LOGGER.info(SHIQueryConverter.convertToSolrQuery(query).toString());
	}

	/**
	 * User filter Query enhancement: user fq + group fqs
	 * @param query
	 */
	private void doCombinedEnhancement(SHIQuery query) {
		// Calls the group step and then the user step, so up to two separate OR containers are
		// added. The group step adds nothing when the user has no groups.
		doGroupEnhancement(query, true);
		doUserEnhancement(query);
		LOGGER.info("after combine: " + query.toString());
	}


	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public void setName(String in) {
		this.name = in;
	}

	/**
	 * @return the propertyPrefix
	 */
	public String getPropertyPrefix() {
		return propertyPrefix;
	}

	/**
	 * @param propertyPrefix the propertyPrefix to set
	 */
	public void setPropertyPrefix(String propertyPrefix) {
		this.propertyPrefix = propertyPrefix;
	}

	/**
	 * @param authController the authController to set
	 */
	public void setAuthController(IAuthController authController) {
		this.authController = authController;
	}

	/**
	 * @return the authController
	 */
	public IAuthController getAuthController() {
		return authController;
	}
}
