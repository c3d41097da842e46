package com.seldetia.solrbrowser.control;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.model.impl.ModelFacade;

/**
 * Must be implemented by all controllers which are initiated by Spring. Provides methods to return logic
 * objects like the configuration manager or data access classes. They need to be provided by the controller
 * itself to enable method setter injection. In addition a property namespace is needed to access properties
 * performance. All classes of the controller should use one instance instead of creating a specific object
 * by them self.
 *
 */
public interface IController {

    /**
     * Implementations may require a concrete ModelFacade, not just the interface.
     */
    public ModelFacade getModelFacade();

    public void setModelFacade(ModelFacade modelFacade);

    /**
     * Access the root namespace of the properties.
     *
     * @return
     */
    public String getPropertyPrefix();

    /**
     * Set a namespace prefix for the properties.
     */
    public void setPropertyPrefix(String propertyPrefix);

    public IConfigurationServiceProvider getConfiguration();

    /**
     * The default reads from the model facade, so it needs setModelFacade to have been called
     * first.
     */
    public default String getParam(String key) {
        return getModelFacade().getParam(key);
    }

}
