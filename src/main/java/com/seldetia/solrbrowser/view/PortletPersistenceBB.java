package com.seldetia.solrbrowser.view;

import com.seldetia.solrbrowser.control.portlet.impl.PortletPersistenceController;
import com.seldetia.solrbrowser.model.portlet.PortletContainer;

import java.util.Collection;

/**
 * Backing bean providing all functionalities to manage the persistence of the portlets.
 * 
 */
public class PortletPersistenceBB {

    /**
     * Access class provides methods to read and write portlet data.
     */
    private PortletPersistenceController controller;

    /**
     * @return All portlet beans for the given user.
     */
    public Collection<PortletContainer> getPortletContainers() {
        // Delegates to the controller, which holds the portlet containers for the current user.
        return controller.getPortletContainers();
    }

    /**
     * Gets the one and only container of that portlet type for the given user.
     * 
     * @param id
     *        The key for the portlet.
     * @return The portlet container.
     */
    public PortletContainer getPortletContainer(String id) {
        return controller.getPortletContainer(id);
    }

    /**
     * Synchronizes the model and the view. All open and collapsed flags are retrieved from the view and are stored into
     * the model.
     */
    public void synchronizeModel() {
        // Copies open and collapsed flags from the view into the model through the controller.
        controller.synchronizeModel();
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
