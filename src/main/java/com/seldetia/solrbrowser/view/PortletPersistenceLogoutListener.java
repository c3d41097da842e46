package com.seldetia.solrbrowser.view;

import com.seldetia.solrbrowser.control.portlet.impl.PortletPersistenceController;
import com.seldetia.solrbrowser.control.portlet.provider.access.impl.SolrPortletAccess;
import com.seldetia.solrbrowser.newauth.control.authenticate.ILogoutHandler;
import com.seldetia.solrbrowser.newauth.control.authenticate.LogoutReason;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;

/**
 * Persists the portlet containers on logout events.
 */
public class PortletPersistenceLogoutListener implements ILogoutHandler {

    /**
     * The access to the portlet controller.
     */
    private PortletPersistenceController controller = null;

    /**
     * The access to the persistent storage.
     */
    private SolrPortletAccess access = null;

    @Override
    public void onLogout(final User loggedOutUser, final LogoutReason reason) {
        // Users without a user id are skipped, so only their portlet containers are not persisted.
        if (loggedOutUser.getUserId() != null) {
            // We store only the portlet status for logged in users.
            access.persist(controller.getPortletContainers(), loggedOutUser);
        }
    }

    /**
     * @return the access
     */
    public SolrPortletAccess getAccess() {
        return access;
    }

    /**
     * @param access
     *        the access to set
     */
    public void setAccess(SolrPortletAccess access) {
        this.access = access;
    }

    /**
     * @return the controller
     */
    public PortletPersistenceController getController() {
        return controller;
    }

    /**
     * @param controller
     *        the controller to set
     */
    public void setController(PortletPersistenceController controller) {
        this.controller = controller;
    }
}
