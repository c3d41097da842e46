/*
 * On login, changes the ids of the stored list items of the configured type, replacing the default
 * user's id inside them with the id of the user who just logged in. The authenticator, data access
 * and config are injected through setters, and all three must be set before onLogin runs.
 */
package com.seldetia.solrbrowser.core.collection.impl;

import com.seldetia.solrbrowser.dataaccess.collection.ISHIListDataAccess;
import com.seldetia.solrbrowser.model.collection.SHIListItem;
import com.seldetia.solrbrowser.newauth.control.authenticate.ILoginHandler;
import com.seldetia.solrbrowser.newauth.control.authenticate.impl.authenticator.DefaultAuthenticator;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;

public class DefaultUserEntryTransformer implements ILoginHandler {
    private DefaultAuthenticator defaultAuthenticator;
    private ISHIListDataAccess dataAccess;
    private SHIListConfig config;

    @Override
    public void onLogin(User loggedInUser) {
        // The id that unauthenticated entries were stored under is read when the login happens, so
        // it matches whatever the authenticator reports at that moment.
        String defaultUserId = defaultAuthenticator.getUserId();
        // Matching is by substring, and replace changes every occurrence. For example, default id
        // "anon" turns item id "anon_doc1" into "u42_doc1" for user "u42". The items changed are
        // the objects returned by gets, and no update call is made here.
        dataAccess.gets(config.getType()).stream()
                .filter(item -> item.getId().contains(defaultUserId))
                .forEach(item -> item.setId(item.getId().replace(defaultUserId, loggedInUser.getUserId())));
    }

    public ISHIListDataAccess getDataAccess() {
        return dataAccess;
    }

    public void setDataAccess(ISHIListDataAccess dataAccess) {
        this.dataAccess = dataAccess;
    }

    public SHIListConfig getConfig() {
        return config;
    }

    public void setConfig(SHIListConfig config) {
        this.config = config;
    }

    public DefaultAuthenticator getDefaultAuthenticator() {
        return defaultAuthenticator;
    }

    public void setDefaultAuthenticator(DefaultAuthenticator defaultAuthenticator) {
        this.defaultAuthenticator = defaultAuthenticator;
    }
}
