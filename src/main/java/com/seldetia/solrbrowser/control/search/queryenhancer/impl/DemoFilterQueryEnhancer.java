/*
 * Restricts queries to the filter demo:true whenever the auth controller does not authorize the
 * LOGOUT action. Both the auth controller and the model facade must be injected through their
 * setters; if either is missing, enhance leaves the query unchanged. The model facade supplies
 * configuration through getConfig, and the property prefix defaults to the class name, but enhance
 * itself reads neither.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.newauth.control.authenticate.AuthAction;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;
import com.seldetia.solrbrowser.util.impl.StringUtil;

public class DemoFilterQueryEnhancer implements ISHIQueryEnhancer {

    /**
     * Fully qualified class name, used as the property prefix when none has been set.
     */
    private static final String PROPERTY_PREFIX = DemoFilterQueryEnhancer.class.getName();

    private String name = DemoFilterQueryEnhancer.class.getSimpleName();

    private ModelFacade modelFacade;

    private IAuthController authController;

    private String propertyPrefix;

    /**
     * @return the configuration of the model facade, or null if no model facade is set
     */
    protected IConfigurationServiceProvider getConfig() {
        return modelFacade != null ? modelFacade.getConfiguration() : null;
    }

    /**
     * @return the modelFacade
     */
    public ModelFacade getModelFacade() {
        return modelFacade;
    }

    /**
     * @param modelFacade
     *            the modelFacade to set
     */
    public void setModelFacade(ModelFacade modelFacade) {
        this.modelFacade = modelFacade;
    }

    /**
     * @return the authController
     */
    public IAuthController getAuthController() {
        return authController;
    }

    /**
     * @param authController
     *            the authController to set
     */
    public void setAuthController(IAuthController authController) {
        this.authController = authController;
    }

    @Override
    public void enhance(SHIQuery query) {
        // The model facade is required here even though enhance only uses the auth controller.
        if (authController == null || modelFacade == null) {
            return;
        }
        // When authorizing LOGOUT yields false, the demo filter is added as a filter query
        // container of its own.
        boolean isAuthenticated = authController.authorize(AuthAction.LOGOUT);
        if (!isAuthenticated) {
            query.addFq(new SHIFilterQueryContainer(new SHIFilterQuery("demo", "true")));
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getPropertyPrefix() {
        // A null or empty prefix falls back to PROPERTY_PREFIX, and that value is stored for later
        // calls.
        if (StringUtil.isNullOrEmpty(propertyPrefix, true)) {
            setPropertyPrefix(PROPERTY_PREFIX);
        }
        return propertyPrefix;
    }

    public void setPropertyPrefix(String propertyPrefix) {
        this.propertyPrefix = propertyPrefix;
    }
}
