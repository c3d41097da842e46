package com.seldetia.solrbrowser.control;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.configuration.util.entry.ConfigEntry;
import com.seldetia.solrbrowser.control.defaults.impl.SHIDefaultBeanFactory;
import com.seldetia.solrbrowser.control.search.ISearchController;
import com.seldetia.solrbrowser.dataaccess.IDataAccess;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessFactory;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;
import com.seldetia.solrbrowser.model.IModelFacadeWrite;
import com.seldetia.solrbrowser.model.defaults.IDefaultBean;
import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.model.intelligentsearch.IntelligentSearchResponse;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;

/**
 * Does not do anything but must ensure that all controllers has access to particular objects like
 * properties, response etc. which are declared only here to ensure they will be setup only once.
 * So this class initialize this classes and create getter methods which will be inherit by all other
 * controllers.
 */

public abstract class Controller implements IController {

    /**
     * Provides access to all necessary data and some other controllers. If possible
     * only getter methods of modelFacade should be called.
     */
    protected IModelFacadeWrite modelFacade;

    /**
     * Created lazily by fetchDefaultBean unless it is injected.
     */
    private SHIDefaultBeanFactory defaultBeanFactory;

    /**
     * The standard search controller to perform default searches.
     */
    protected ISearchController searchController;

    /**
     * String with prefix for the properties.
     */
    protected String propertyPrefix = "";

    @Override
    public void setModelFacade(ModelFacade modelFacade) {
        this.modelFacade = modelFacade;
    }

    @Override
    public ModelFacade getModelFacade() {
        // The cast fails if a facade of another IModelFacadeWrite type was stored.
        return (ModelFacade) this.modelFacade;
    }

    public SHIQueryResults getResponse() {
        return modelFacade.getCurrentResponse();
    }

    public IntelligentSearchResponse getIntelligentSearchResponse() {
        return modelFacade.getCurrentIntelligentSearchResponse();
    }

    public void deleteIntelligentSearchResponse() {
        modelFacade.setCurrentIntelligentSearchResponse(null);
    }

    /**
     * Deliver the value of a function parameter. If the parameter is not submitted an empty text is returned.
     * @param key The name of the parameter to look for.
     * @return If the URL has a parameter with <code>key</code> as name the parameter is returned. Otherwise an empty text.
     */
    @Override
    public String getParam(String key) {
        return modelFacade.getParam(key);
    }

    /**
     * Retrieve all values where the key is conform to <code>key</code> but with an index circled in square brackets.
     * @param key The name of the parameter to look for.
     * @return An array of the retrieved values sorted by their numeric index.
     */
    public String[] getParamArray(String key) {
        return modelFacade.getParamArray(key);
    }

    /**
     * Delivers the provided filter-query, which is used additionally to the standard filter-query for
     * user documents.
     *
     * @return returns the user-filter-query.
     * 
     *         <br/>
     *         <br/>
     *         Attention!!! Would be deleted in the future. Avoid use!
     * @deprecated
     */
    @Deprecated
    public String getUserFilterQuery() {
        return modelFacade.getUserFilterQuery();
    }

    /**
     * Delivers the provided filter-query for DocumentExport, which is used additionally to the standard filter-query
     * for user documents.
     *
     * @return returns the user-filter-query.
     * 
     *         <br/>
     *         <br/>
     *         Attention!!! Would be deleted in the future. Avoid use!
     * @deprecated
     */
    @Deprecated
    public String getUserFilterQueryDocument() {
        return modelFacade.getUserFilterQueryDocument();
    }

    @Override
    public IConfigurationServiceProvider getConfiguration() {
        // Returns null until a model facade has been set, so getProperty would then throw
        // NullPointerException.
        if (this.modelFacade != null) {
            return this.modelFacade.getConfiguration();
        }
        return null;
    }

    public ISearchController getSearchController() {
        return searchController;
    }

    public void setSearchController(ISearchController searchController) {
        this.searchController = searchController;
    }
    @Override
    public void setPropertyPrefix(String propertyPrefix) {
        this.propertyPrefix = propertyPrefix;
    }

    @Override
    public String getPropertyPrefix() {
        // Only null triggers the class-name fallback. The field starts as "", so the fallback is
        // reached only after the prefix is explicitly set to null. The canonical name has no
        // trailing dot, unlike SHIBase.
        if (this.propertyPrefix == null) {
            this.propertyPrefix = this.getClass().getCanonicalName();
        }
        return this.propertyPrefix;
    }

    /**
     * Shortcut for <br/>
     * <code>getProperty(property,null)</code>.
     * 
     * @param property
     *            The corresponding property how it is stored in {@link IConfigurationServiceProvider}.
     * @return Value typed as defined in {@link ConfigEntry#getType()}
     * @see #getProperty(ConfigEntry, String)
     */
    public <T>T getProperty(ConfigEntry<T> property) {
        return getProperty(property, null);
    }

    /**
     * Return a property from {@link IConfigurationServiceProvider}. Filed is defined by the
     * {@link ConfigEntry#getPropertiesKey()} and the prefix <code>getPropertyPrefix() + "." + fieldName</code> if
     * <code>fieldName</code> is not empty. Otherwise <code>getPropertyPrefix()</code>.
     *
     * @param property
     *            The corresponding property how it is stored in {@link IConfigurationServiceProvider}.
     * @param infix
     *            The key is enhanced by this value between prefix and the ConfigEntry.getPropertiesKey().
     * @return Value typed as defined in {@link ConfigEntry#getType()}
     */
    @SuppressWarnings("unchecked")
    public <T>T getProperty(ConfigEntry<T> property, String infix) {
        // The unchecked cast relies on the entry's type matching T. It needs a configuration to be
        // present.
        return (T) getConfiguration().getTypedProperty(property, getPropertyPrefix(), infix);
    }

    /**
     * Fetch an object from a registered {@link IDefaultBean}.
     * @param <T>
     * @param bean
     * @return Created object or <code>null</code> if there is no ID for the {@link IDefaultBean}.
     */
    @SuppressWarnings("unchecked")
    protected <T> T fetchDefaultBean(IDefaultBean bean, ISHILogger logger) {
        // Returns null when the bean is absent or of the wrong type. The cast to T is erased, so a
        // type mismatch may surface only at the caller.
        T foundDefault = null;
        try {
            if (this.defaultBeanFactory == null) {
                this.defaultBeanFactory = SHIDefaultBeanFactory.fetchFactory();
            }
            foundDefault = (T) this.defaultBeanFactory.fetchDefaultBean(bean);
        } catch (ClassCastException e) {
            if (logger != null) {
                logger.error("A DefaultBean was found but it didn't match the expected interface "
                        + bean.getInter().getSimpleName() + ". No assigment was done.");
            }
        }
        return foundDefault;
    }

    protected <T> T fetchDefaultBean(IDefaultBean bean) {
        return fetchDefaultBean(bean, null);
    }

    public SHIDefaultBeanFactory getDefaultBeanFactory() {
        return defaultBeanFactory;
    }

    public void setDefaultBeanFactory(SHIDefaultBeanFactory defaultBeanFactory) {
        this.defaultBeanFactory = defaultBeanFactory;
    }

    public IDataAccess getDataAccessObject(DataAccessTypes type) {
        return DataAccessFactory.getDataAccessObject(type);
    }

    public IDataAccess getDataAccessObject(String className) {
        return DataAccessFactory.getDataAccessObject(className);
    }
}
