/*
 * Handles a logout by telling the session list store to flush what it keeps for the user who
 * logged out. The logout reason is not used. The session field starts null, so setSession must be
 * called before onLogout.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.impl;

import com.seldetia.solrbrowser.dataaccess.collection.impl.RESTCompatibleSessionSHIListAccess;
import com.seldetia.solrbrowser.newauth.control.authenticate.ILogoutHandler;
import com.seldetia.solrbrowser.newauth.control.authenticate.LogoutReason;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;

public class SHIListSessionFlushHandler implements ILogoutHandler {

    private RESTCompatibleSessionSHIListAccess session;

    @Override
    public void onLogout(User loggedOutUser, LogoutReason reason) {
        session.flush(loggedOutUser);
    }

    public RESTCompatibleSessionSHIListAccess getSession() {
        return session;
    }

    public void setSession(RESTCompatibleSessionSHIListAccess session) {
        this.session = session;
    }

}
