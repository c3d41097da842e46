/*
 * Holds a user's id, display name and auth infos, and derives a search filter query from them on
 * demand. Both filter-query getters call createUserFilterQuery, which computes the value once and
 * caches it in userFilterQuery. Later changes to the auth infos are not seen until
 * setUserFilterQuery(null) clears the cache. The configuration is read only when the query is
 * built from user groups.
 */
package com.seldetia.solrbrowser.newauth.model.authenticate.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.newauth.model.authenticate.EditableUser;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringListAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.impl.AuthInfoMap;

import java.util.List;

public class UserImpl implements EditableUser {

    private static final String PROPERTY_PREFIX =
            "com.seldetia.solrbrowser.control.search.queryenhancer.impl.UserFilterQueryEnhancer.";
    private static final String PROPERTY_USERGROUP_FIELD =
            PROPERTY_PREFIX + "USERGROUP_FIELD";
    private static final String PROPERTY_USERGROUP_FIELD_DEFAULT =
            "werk";
    
    private String userId;
    private String userDisplayName;

    private AuthInfoMap authInfos = new AuthInfoMap();
    
    /**
     * Excluded from JSON; the no-argument constructor leaves it null.
     */
    @JsonIgnore
    IConfigurationServiceProvider config = null;
    /**
     * Cache for the derived query: null means not yet computed, while an empty string is a
     * computed result and is never rebuilt.
     */
    String userFilterQuery = null;

    public UserImpl() {
        userId = null;
        userDisplayName = null;
        config = null;
    }

    public UserImpl(String userId, String userDisplayName, IConfigurationServiceProvider config) {
        this.userId = userId;
        this.userDisplayName = userDisplayName;
        this.config = config;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String getUserDisplayName() {
        return userDisplayName;
    }

    @Override
    public void setUserDisplayName(String userDisplayName) {
        this.userDisplayName = userDisplayName;
    }

    @Override
    public AuthInfoMap getAuthInfos() {
        return authInfos;
    }

    @Override
    public String getUserFilterQuery() {
    	this.createUserFilterQuery();
        return userFilterQuery;
    }
    
    /**
     * Setting a value skips the derivation; setting null makes the next getter compute the query
     * again.
     */
    protected void setUserFilterQuery(String userFilterQuery) {
    	this.userFilterQuery = userFilterQuery;
    }

    /**
     * Returns the same cached value as getUserFilterQuery, but this getter is excluded from JSON
     * serialisation.
     */
    @Override
    @JsonIgnore
    public String getUserFilterQueryDocument() {
        
    	this.createUserFilterQuery();
    	return this.userFilterQuery;
    }

    
    private void createUserFilterQuery() {
    	if (this.userFilterQuery != null) {
    		return;
    	}
    	
    	// An explicit filter query in the auth infos takes precedence over user groups and is used
    	// as given.
    	String authInfoFilterQuery = getAuthInfos().get(StringAuthInfo.FILTER_QUERY);
    	if (authInfoFilterQuery != null) {
    		this.userFilterQuery = authInfoFilterQuery;
    		return;
    	}
    	
    	List<String> userGroups = getAuthInfos().get(StringListAuthInfo.USERGROUPS);
        // With no groups the result is the empty string, which the cache check then treats as
        // already computed.
        if (userGroups == null || userGroups.size() < 1) {
            this.userFilterQuery = "";
            return;
        }

        // The builder starts non-empty, so every group is joined with a leading " OR ". Groups a
        // and b give "-werk:* OR (werk:a) OR (werk:b)" when the configured field is the default.
        // The configured field name is used in the initial term as well as in the group terms.
        String userGroupMetaField =
                config.getString(PROPERTY_USERGROUP_FIELD, PROPERTY_USERGROUP_FIELD_DEFAULT);

        StringBuilder userFilterQuery =
                new StringBuilder("-" + userGroupMetaField + ":*");

        // Only the wildcard check trims, so other groups are appended exactly as stored: a group "
        // a" gives "(werk: a)". A list holding only "*" groups yields just the initial negated
        // term.
        for (String userGroup : userGroups) {
            // skip wildcard user groups
            if ("*".equals(userGroup.trim())) {
                continue;
            }
            if (userFilterQuery.length() > 0) {
                userFilterQuery.append(" OR ");
            }
            userFilterQuery.append("(").
                    append(userGroupMetaField).append(":").
                    append(userGroup).append(")");
        }

        this.userFilterQuery = userFilterQuery.toString();
    }
}
