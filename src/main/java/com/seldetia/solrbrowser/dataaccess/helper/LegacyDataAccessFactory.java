/*
 * Builds IDataAccess objects for a DataAccessTypes value, either by reflectively instantiating a
 * named class or by matching the type against access configurations read once from the model
 * facade. For multi-provider types it loads each configured data provider, configures it according
 * to its concrete kind and attaches it to the access object. Single-provider Solr access objects
 * get a LazySolrServerProvider instead. The model facade is fetched lazily from JSF, so most paths
 * need a current FacesContext. get() and isCompatible() work from the type set through the
 * constructor or setType.
 */
package com.seldetia.solrbrowser.dataaccess.helper;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.dataaccess.DataAccessConfiguration;
import com.seldetia.solrbrowser.dataaccess.IDataAccess;
import com.seldetia.solrbrowser.dataaccess.ISolrAccess;
import com.seldetia.solrbrowser.dataaccess.impl.DDBAccessImpl;
import com.seldetia.solrbrowser.dataprovider.IDataProvider;
import com.seldetia.solrbrowser.dataprovider.edit.IDataProviderEdit;
import com.seldetia.solrbrowser.dataprovider.impl.FileDataProvider;
import com.seldetia.solrbrowser.dataprovider.impl.SolrDataProvider;
import com.seldetia.solrbrowser.dataprovider.impl.TempDocDataProviderImpl;
import com.seldetia.solrbrowser.model.IModelFacadeRead;
import com.seldetia.solrbrowser.model.IModelFacadeWrite;
import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.util.impl.DeferredValue;
import com.seldetia.solrbrowser.util.impl.LazyValue;
import com.seldetia.solrbrowser.view.util.JSFUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;

import javax.faces.context.FacesContext;

import org.apache.commons.lang3.StringUtils;

/**
 * This class is used to create new instances of implementations of IDataAccess.
 * You need only to set the appropriate type and it creates the correct instance.
 */

@Deprecated
public class LegacyDataAccessFactory implements IDataAccessProvider<IDataAccess> {

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(LegacyDataAccessFactory.class);

    /**
     * Static, so every factory instance shares it: the first lookup with an empty list fills it
     * from the model facade, and later calls reuse that content.
     */
    private static List<DataAccessConfiguration> factoryConfigurations = new ArrayList<>();

    /**
     * Built with a supplier that resolves the modelFacade bean through JSF expression evaluation
     * and a condition that a current FacesContext exists; setModelFacade can replace it.
     */
    private DeferredValue<ModelFacade> modelFacade = new DeferredValue<ModelFacade>(
        () ->
        {
            LOGGER.info(">> Fetching new instance of modelfacade");

            FacesContext context = FacesContext.getCurrentInstance();
            return context.getApplication().evaluateExpressionGet(context,"#{modelFacade}", ModelFacade.class);
        },
        () -> FacesContext.getCurrentInstance() != null);

    /**
     * Stays null after the no-argument constructor until setType runs, and get() and
     * isCompatible() dereference it.
     */
    private LegacyDataAccessConfiguration config;

    public LegacyDataAccessFactory() {}

    public LegacyDataAccessFactory(DataAccessTypes type) {
        setType(type);
    }

    public void setType(String type) {
        // The name is upper-cased before the enum lookup, so "notes" selects NOTES; an unknown
        // name throws IllegalArgumentException and a null one a NullPointerException.
        setType(DataAccessTypes.valueOf(type.toUpperCase()));
    }

    private void setType(DataAccessTypes type) {
        // The class name is left null, so get() always goes through the configuration lookup
        // rather than the class-name path.
        config = new LegacyDataAccessConfiguration(null, type);
    }

    /**
     * This method returns a new implementation of IDataAccess.
     * @param type the type which implementation is to be returned
     * @return a new instance of implementation for param type specified
     * @see DataAccessConfiguration
     */
    public IDataAccess getDataAccessObject(DataAccessTypes type)
    {
        StackTraceElement aTrace[] = null;
        String callerClass = null;
        String callerMethod = null;
        // Caller details are gathered only for debug logging and do not affect the returned
        // object.
        if (LOGGER.isDebugEnabled())
        {
            aTrace = Thread.currentThread().getStackTrace();
            // Index 2 is the caller, since index 0 is getStackTrace itself and index 1 is this
            // method.
            callerClass = aTrace[2].getClassName();
            callerMethod = aTrace[2].getMethodName();
            if (callerClass.contentEquals("com.seldetia.solrbrowser.control.cache.impl.SHICacheManager"))
            {
                try
                {
                    // When the cache manager is the caller, its own frames are skipped to report
                    // the first class outside it; if no such frame exists, i reaches the array
                    // length, the indexing throws and the catch leaves callerClass unchanged.
                    int i = 3;
                    while ((i < aTrace.length)
                            && (aTrace[i].getClassName().contentEquals(callerClass)))
                        i++;

                    callerClass += "->" + aTrace[i].getClassName() + "("
                            + aTrace[i].getMethodName() + ")";
                } catch (Exception e) {
                    // ignore
                }
            }
            LOGGER.info("called by " + callerClass + " and method " + callerMethod);
        }

        LOGGER.info(">> Fetching done");


        // The empty class name forces the configuration-based lookup.
        return getDataAccessObject(type, "");
    }

    private void doMultiProviderHandling(IDataAccess iDataAccess,
            DataAccessTypes type, DataAccessConfiguration factoryConfig) {
        // Each entry is either a JSF bean expression or a fully qualified class name; a failure on
        // one entry is logged and the loop moves on to the next.
        for (String currentProviderClass : factoryConfig.getDataAccessProvider()) {
            try
            {
                Class<?> currentProviderImplementation;
                IDataProvider provider = null;
                // matches requires the whole entry to look like "#{...}"; the replace then strips
                // the wrapper, so "#{myProvider}" becomes the bean name "myProvider".
                if (currentProviderClass.matches("^#\\{.*\\}")) {
                    currentProviderClass =
                            currentProviderClass.replaceAll("^#\\{(.*)\\}.*", "$1");

                    provider = (IDataProvider)
                            JSFUtil.findBean(currentProviderClass, FacesContext.getCurrentInstance());

                    if (provider == null) {
                        LOGGER.error("cannot get data provider: " + currentProviderClass);
                        continue;
                    }

                    /*
                     * in this case one have to add the provider directly
                     */
                    ((DDBAccessImpl) iDataAccess).addDataProvider(provider);
                    continue;
                }
                else
                {
                    currentProviderImplementation = Class.forName(currentProviderClass);
                    // Class-loaded providers need a public no-argument constructor.
                    provider = (IDataProvider) currentProviderImplementation.newInstance();

                }
                ModelFacade mf = modelFacade.get();
                IConfigurationServiceProvider config = mf.getConfiguration();
                if (provider instanceof SolrDataProvider)
                {
                    SolrDataProvider solrDataProvider =
                            (SolrDataProvider) provider;
                    // An editable Solr provider reads its source prefixes from the key "<class
                    // name>.prefix.source" and always gets an EDIT_DDB server provider, whatever
                    // the requested type.
                    if (solrDataProvider instanceof IDataProviderEdit) {
                        IDataProviderEdit editProvider =
                                (IDataProviderEdit) solrDataProvider;

                        editProvider.setSourcePrefixes(config.getStringArray(currentProviderClass + ".prefix.source"));
                        solrDataProvider.setSolrServerProvider(
                                new LazySolrServerProvider(mf, DataAccessTypes.EDIT_DDB));
                    } else {
                        solrDataProvider.setSolrServerProvider(new LazySolrServerProvider(mf, type));
                    }
                    solrDataProvider.setModelFacade(mf);
                    ((DDBAccessImpl) iDataAccess).addDataProvider(provider);
                }
                else if (provider instanceof TempDocDataProviderImpl) {
                    TempDocDataProviderImpl temp =
                            (TempDocDataProviderImpl) provider;

                    temp.setConf(config);
                    ((DDBAccessImpl) iDataAccess).addDataProvider(provider);
                }
                else if (provider instanceof FileDataProvider) {
                    FileDataProvider fileDataProvider = (FileDataProvider) provider;
                    fileDataProvider.init(config);
                    ((DDBAccessImpl) iDataAccess).addDataProvider(provider);
                }
                else {
                    // Providers of any other kind are logged and not added.
                    LOGGER.error("Unknown kind of provider " + currentProviderClass);
                }
            } catch (ClassNotFoundException
                    | InstantiationException
                    | IllegalAccessException e1) {
                LOGGER.error("could not instantiate provider of class " +
                        currentProviderClass, e1);
            }
        }
    }

    public IDataAccess getDataAccessObject(DataAccessTypes type, String className)
    {
        // A non-empty class name takes priority over the configured mappings.
        if ((className != null) && (!className.isEmpty()))
        {
            return getAccessImplByClassName(type, className);
        }
        else
        {
            if ((factoryConfigurations != null) && (factoryConfigurations.isEmpty()))
            {
                factoryConfigurations.addAll(modelFacade.get().getDataAccessConfiguration());
            }
            for (DataAccessConfiguration factoryConfig : factoryConfigurations) {
                String elemAccessType = factoryConfig.getAccessType();
                // The configured access type is lower-cased before comparing, so a configured
                // "Notes" matches only when type.getName() returns "notes".
                if (type.getName().equals(elemAccessType.toLowerCase()))
                {
                    /*
                     * lock per access type while creating the instance
                     */
                    Lock elemLock = DataAccessTypes.fromString(elemAccessType).getLock();
                    /*
                     * needs to be unlocked after catching all exceptions!
                     */
                    elemLock.lock();

                    try
                    {
                        String implementationName = factoryConfig.getImplementation();
                        Class<?> implementation;
                        implementation = Class.forName(implementationName);
                        IDataAccess iDataAccess = (IDataAccess) implementation.newInstance();

                        // Multi-provider types get their providers attached; other types only get
                        // a Solr server provider, and only when they implement ISolrAccess.
                        if (DataAccessTypes.hasMultipleProviders(elemAccessType.toLowerCase()))
                        {
                            doMultiProviderHandling(iDataAccess, type, factoryConfig);
                        }
                        else
                        {
                            if (iDataAccess instanceof ISolrAccess)
                            {
                                ISolrAccess solrAccess = (ISolrAccess) iDataAccess;
                                solrAccess.setSolrServerProvider(new LazySolrServerProvider(modelFacade.get(), type));
                            }
                        }

                        // init runs after the providers or server provider are set, so the access
                        // object sees them during initialisation.
                        iDataAccess.init(modelFacade.get());

                        return iDataAccess;
                    }
                    catch (Exception ex)
                    {
                        // A failed creation is logged and the loop continues, so a later
                        // configuration with the same access type can still succeed; if none does,
                        // null is returned.
                        LOGGER.error(">> Failed to create " + elemAccessType + " implementation instance", ex);
                    }
                    finally
                    {
                        elemLock.unlock();
                    }
                }
            }
        }

        // no implementation found
        return null;
    }

    private IDataAccess getAccessImplByClassName(DataAccessTypes type, String className)
    {
        try
        {
            Class implementation = Class.forName(className);
            // Classes that do not implement IDataAccess yield null without logging.
            if (!IDataAccess.class.isAssignableFrom(implementation))
                return null;

            // The class must expose a public getInstance(IModelFacadeWrite); the object returned
            // by that call, not the freshly constructed one, is what the caller gets.
            Method instanciation = implementation.getMethod("getInstance", new Class []{IModelFacadeWrite.class});
            IDataAccess instance = (IDataAccess) implementation.newInstance();

            if (instance instanceof ISolrAccess)
            {
                ISolrAccess solrAccessInstance = (ISolrAccess) instance;
                solrAccessInstance.setSolrServerProvider(
                        new LazySolrServerProvider(modelFacade.get(), type));
            }

            // The constructed instance is the receiver of getInstance, so its Solr server provider
            // is already set when the call runs.
            return (IDataAccess) instanciation.invoke(instance, modelFacade.get());
        }
        catch (ClassNotFoundException | IllegalAccessException
                | IllegalArgumentException | InvocationTargetException
                | NoSuchMethodException | SecurityException
                | InstantiationException e1)
        {
            // Every reflective failure is logged and ends in the null below.
            LOGGER.error("error getting impl by class name: " + className, e1);
        }

        return null;
    }

    @Override
    public IDataAccess get() {
        return getDataAccessObject(config.type(), config.className());
    }

    @Override
    public boolean isCompatible(String type) {
        // Compatible when the name equals the enum constant name ignoring case, or equals the
        // configured class name exactly.
        return (config.type().name().equalsIgnoreCase(type)) ||
                (StringUtils.equals(config.className(), type));
    }

    public LazyValue<ModelFacade> getModelFacade() {
        return modelFacade;
    }

    public void setModelFacade(DeferredValue<ModelFacade> modelFacade) {
        this.modelFacade = modelFacade;
    }

}
