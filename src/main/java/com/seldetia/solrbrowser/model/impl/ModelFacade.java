/*
 * Central access point for the GUI to query results, parameters, configuration and Solr clients.
 * It holds shared state: result sets kept by name in a concurrent map, free-form attributes, the
 * last query with its MD5 hash, and the parameter model and container. Solr clients are resolved
 * in order: first a core URL property from the configuration provider, then the list of Solr
 * configurations, then the client stored by setServerURL or setSolrServer. getSolrConfigurations
 * builds a default list on its first call. setConfiguration must be called before the Solr lookups
 * or getDataAccessConfiguration, because both read the configuration provider.
 */
package com.seldetia.solrbrowser.model.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.dataaccess.DataAccessConfiguration;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;
import com.seldetia.solrbrowser.factory.SolrFactory;
import com.seldetia.solrbrowser.model.IModelFacadeRead;
import com.seldetia.solrbrowser.model.IModelFacadeWrite;
import com.seldetia.solrbrowser.model.IParamWrite;
import com.seldetia.solrbrowser.model.ISolrConfiguration;
import com.seldetia.solrbrowser.model.intelligentsearch.IntelligentSearchResponse;
import com.seldetia.solrbrowser.model.paramcontainer.IParamContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.util.impl.HashUtil;
import com.seldetia.solrbrowser.util.impl.SHIMapUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.solr.client.solrj.SolrClient;

/**
 *  Facade um in der GUI einfach aufs das IModel und andere Objekte zugreifen zu
 * 
 */
public class ModelFacade implements IModelFacadeRead, IModelFacadeWrite {

    /** loger. */
    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(ModelFacade.class);
    /** default key für currentreponses map. */
    private static final String DEFAULT_RESPONSE_KEY = "DEFAULT_RESPONSE_KEY";
    /** intelligent search key für currentreponses map. */
    private static final String INTELLIGENT_RESPONSE_KEY = "INTELLIGENT_RESPONSE_KEY";

    /** aktuelle response. */
    private Map<String, SHIQueryResults> currentResponses = new ConcurrentHashMap<String, SHIQueryResults>();

    /** list of solr configurations. */
    private List<ISolrConfiguration> solrConfigurations = null;
    /** solr server instance. */
    private SolrClient solrServer;

    /** configuration. */
    protected IConfigurationServiceProvider configuration;
    /** reference to parametermodel. */
    private IParamWrite paramModel;
    /** reference to paramcontainer. */
    private IParamContainer paramContainer;
    /** custom properties map. */
    private Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();
    /** nutzerdefinierte query (entspricht folder als filter in outlook). */
    private String userFilterQuery = "";
    /** nutzerdefinierte query documente (entspricht folder als filter in outlook). */
    private String userFilterQueryDocument = "";

    /** dataaccess props. */
    public static final String PROPERTY_PREFIX = "com.seldetia.dataaccessfactory.dataprovider";
    /** solr properties. */
    public static final String URL_SERVER_CORE_PROPERTY = "url.solr.server.core.";
    /** rootpath. */
    public static final String ROOT_PATH_PROPERTY = "rootpath.server.core.";
    /** emb. server config. */
    public static final String SETTER_NAME_PROPERTY = "setter";
    /** emb. server config. */
    public static final String SETTER_VALUE_PROPERTY = "value";
    /** emb. server config. */
    public static final String PROVIDER_VALUE_PROPERTY = "provider";
    /** solr implementation name. */
    public static final String SOLR_IMPLEMENTATION_PROPERTY = "solr.implementation";
    /** emb. solr core name. */
    public static final String CORENAME_PROPERTY = "solr.embedded.corename";
    /** emb. solr home path. */
    public static final String HOMEPATH_PROPERTY = "solr.embedded.homepath";

    /** last search. **/
    private SHIQuery lastSHIQuery = null;
    /** MD5 hash of last search. **/
    private String currentResponseHash = null;
    /** url for factory properties. */
    private String factoryPropertyUrl;

    /**
     * Get Param-Model.
     * 
     * @return the paramModel
     */
    @Override
    public IParamWrite getParamModel() {
        return paramModel;
    }

    /**
     * @param paramModel
     *            the paramModel to set
     */
    public void setParamModel(IParamWrite paramModel) {
        // The same object also becomes the parameter container when it implements IParamContainer.
        // getParam and getParamArray then read from it first. If it does not implement
        // IParamContainer, the container stored earlier is kept.
        this.paramModel = paramModel;
        if (paramModel instanceof IParamContainer) {
            this.paramContainer = (IParamContainer) paramModel;
        }
    }

    /**
     * Get solr server
     * 
     * @return solr server
     */
    @Override
    public SolrClient getSolrServer() {
        try {
            // Reads the URL property of the FTS core, with an empty string as the default, so a
            // missing property does not throw.
            String serverURl = this.getConfiguration().getString(URL_SERVER_CORE_PROPERTY
                    + DataAccessTypes.FTS.toString(), "");

            // A blank or missing URL skips the direct client and moves on to the configuration
            // list.
            if(StringUtils.isNotBlank(serverURl)) {
            	LOGGER.debug("Parsing core_server property for fts.");
            	return SolrFactory.getSolrClient(getConfiguration(), serverURl);
            }
            
        }
        catch(Exception ex) {
        	// Any exception from the configuration provider or the factory is only logged at debug
        	// level. The lookup then carries on with the configuration list.
        	LOGGER.debug("Could not load server properties from external file. Trying next fetching method.");
        }
        
    	
    	List<ISolrConfiguration> solrConfigurations = getSolrConfigurations();

        // With this class's getSolrConfigurations the list is never null. It is empty only when an
        // empty list was passed to setSolrConfigurations, and in that case the stored solrServer
        // is returned.
        if(solrConfigurations != null && solrConfigurations.size() > 0) {
        	LOGGER.debug("solr configurations available. trying to find default configuration.");
        	SolrClient result = null;
        	// The first entry whose isDefault() is true wins, and any later default entries are
        	// ignored.
        	for(ISolrConfiguration config : solrConfigurations) {
        		if(config.isDefault()) {
        			LOGGER.info("default solr configuration found with core: "+ config.getCoreType());
        			result = config.getSolrServer();
        			break;
        		}
        	}
        	// Without a default entry, the client set by setServerURL or setSolrServer comes
        	// before the list. Only when that client is null is the first list entry used,
        	// whatever its core.
        	if(result == null) {
        		if(solrServer != null) {
        			LOGGER.warn("no default solr configuration found. using url based server.");
        			result = solrServer;
        		}
        		else {
        			LOGGER.warn("no default solr configuration found. using first available configuration with core "+ solrConfigurations.get(0).getCoreType());
        			result = solrConfigurations.get(0).getSolrServer();
        		}
        	}
        	
        	return result;
        }
        else {
        	return solrServer;
        }
    }

    /**
     * Get Solr server for specific core. The server url is read from the configuration (property
     * url.solr.server.core. followed by the requested core's name); it is used if it contains the requested core.
     * If none matches, the solr configurations are searched for the core.
     * 
     * @param coreType
     *            core type
     * @return solr server instance
     */
    @Override
    public SolrClient getSolrServer(DataAccessTypes coreType) {
    	// A null core type falls back to the core-independent lookup, so callers need not check
    	// for null.
    	if(coreType == null) {
    		LOGGER.warn("no core specified. defaulting to getSolrServer()");
    		return getSolrServer();
    	}
        String actCoreUrl = "";
        try {
            // Only the url property of the requested core is used, and only if its text contains
            // the core name.
            actCoreUrl = this.getConfiguration().getString(URL_SERVER_CORE_PROPERTY + coreType.toString(), "");
            // The URL is used only when its text contains coreType.toString(). For example, a URL
            // for the requested core whose path does not include that name is skipped, and the
            // lookup goes on to the configuration list.
            if(actCoreUrl != null && actCoreUrl.contains(coreType.toString())) {
            	LOGGER.debug("Parsing core_server property for " + coreType);
            	return SolrFactory.getSolrClient(this.getConfiguration(), actCoreUrl);
            }
            
            
        }
        catch(Exception e) {
            // As in getSolrServer(), configuration or factory failures only divert the lookup and
            // never reach the caller.
            LOGGER.debug("Could not load server properties from external file. Trying next fetching method.");
        }

        List<ISolrConfiguration> solrConfigurations = this.getSolrConfigurations();
        // With no configurations this method hands over to getSolrServer(), which may still return
        // a default entry or the stored client.
        if(solrConfigurations == null || solrConfigurations.size() == 0) {
        	LOGGER.warn("no solr configurations available. No solr for core "+coreType+" can be retrieved. Defaulting to getSolrServer()");
        	return getSolrServer();
        }
        else {
        	SolrClient ret = null;
        	for(ISolrConfiguration config : solrConfigurations) {
        		// Matching uses equals on the core type, and the first matching entry is used.
        		if(coreType.equals(config.getCoreType())) {
        			LOGGER.debug("solr server configuration with core "+coreType+" found.");
        			ret = config.getSolrServer();
        			break;
        		}
        	}
        	if(ret == null) {
        		LOGGER.warn("No solr server configuration for core "+coreType+" found. Defaulting to getSolrServer()");
        		// No entry for the requested core means the caller gets the general client from
        		// getSolrServer(). That client may point to a different core.
        		ret = getSolrServer();
        	}
        	return ret;
        }

    }

    /**
     * @param url
     *            solr url for use with solrj
     */
    public void setServerURL(String url) {

        // create server
        SolrClient solr = SolrFactory.getSolrClient(getConfiguration(), url);
        // Replaces the stored client. getSolrServer returns it when no default configuration entry
        // exists, or when the configuration list is empty.
        solrServer = solr;
    }

    /**
     * Get embedded server configurations (default values for all cores).
     * 
     * @return embedded server configurations
     */
    @Override
    public List<ISolrConfiguration> getSolrConfigurations() {
        // Built only on the first call, or after null was set. It holds one entry for each of ten
        // core types, each created with false and the configuration provider current at that
        // moment. Later calls to setConfiguration do not rebuild the list.
        if(solrConfigurations == null) {
            solrConfigurations = new ArrayList<ISolrConfiguration>(4);
            solrConfigurations.add(new EmbeddedSolrConfiguration(DataAccessTypes.CDP, false, getConfiguration()));
            solrConfigurations.add(new EmbeddedSolrConfiguration(DataAccessTypes.DDB, false, getConfiguration()));
            solrConfigurations.add(new EmbeddedSolrConfiguration(DataAccessTypes.FTS, false, getConfiguration()));
            solrConfigurations.add(new EmbeddedSolrConfiguration(DataAccessTypes.EDIT_CDP, false, getConfiguration()));
            solrConfigurations.add(new EmbeddedSolrConfiguration(DataAccessTypes.EDIT_DDB, false, getConfiguration()));
            solrConfigurations.add(new EmbeddedSolrConfiguration(DataAccessTypes.EDIT_FTS, false, getConfiguration()));
            solrConfigurations.add(new EmbeddedSolrConfiguration(DataAccessTypes.CUSTOM_CORE, false, getConfiguration()));
            solrConfigurations.add(new EmbeddedSolrConfiguration(DataAccessTypes.CUSTOM2_CORE, false, getConfiguration()));
            solrConfigurations.add(new EmbeddedSolrConfiguration(DataAccessTypes.COMPONENT_CORE, false, getConfiguration()));
            solrConfigurations.add(new EmbeddedSolrConfiguration(DataAccessTypes.NOTES, false, getConfiguration()));
        }

        return solrConfigurations;
    }

    public void setSolrConfigurations(List<ISolrConfiguration> solrConfigurations) {
        // Setting null makes the next getSolrConfigurations call rebuild the default list. Setting
        // an empty list makes getSolrServer return the stored client.
        this.solrConfigurations = solrConfigurations;
    }

    /**
     * @return the currentResponse
     */
    @Override
    public SHIQueryResults getCurrentResponse() {
        // Never returns null: a missing default result yields an empty SHIQueryResults.
        return getCurrentResponse(DEFAULT_RESPONSE_KEY);
    }

    @Override
    public synchronized void setCurrentResponse(SHIQuery query, SHIQueryResults currentResponse) {
        setCurrentResponse(DEFAULT_RESPONSE_KEY, currentResponse);
        lastSHIQuery = query;
        try {
            // The hash is taken from query.toString(). If hashing fails, including on a null
            // query, only an error is logged and the previous hash stays. It may then belong to an
            // earlier query than lastSHIQuery.
            currentResponseHash = HashUtil.getStringHash(query.toString(), "md5");
		} catch (Exception e) {
			LOGGER.error("hash for current search couldn't build!", e);	
		}
    }

    /**
     * @return the currentIntelligentSearchResponse
     */
    @Override
    public IntelligentSearchResponse getCurrentIntelligentSearchResponse() {
        // The cast relies on setCurrentIntelligentSearchResponse storing this attribute. It
        // returns null when nothing is stored under the key.
        return (IntelligentSearchResponse) getAttribute(INTELLIGENT_RESPONSE_KEY);
    }

    /**
     * @param currentIntelligentSearchResponse
     *            the currentIntelligentSearchResponse to set
     */
    @Override
    public void setCurrentIntelligentSearchResponse(IntelligentSearchResponse currentIntelligentSearchResponse) {
        // The results go into the results map and the whole response goes into the attribute map,
        // both under the same key string. As a result, getCurrentResponse with that key returns
        // only the result part.
        if(currentIntelligentSearchResponse == null) {
            setCurrentResponse(INTELLIGENT_RESPONSE_KEY, null);
        }
        else {
            setCurrentResponse(INTELLIGENT_RESPONSE_KEY, currentIntelligentSearchResponse.getResults());
        }
        setAttribute(INTELLIGENT_RESPONSE_KEY, currentIntelligentSearchResponse);
    }

    @Override
    public void setCurrentResponse(String name, SHIQueryResults currentResponse) {
        // Storage, including the handling of a null value, is left to
        // SHIMapUtil.setValueToNotNullMap.
        SHIMapUtil.setValueToNotNullMap(name, currentResponse, currentResponses);
    }

    @Override
    public SHIQueryResults getCurrentResponse(String name) {
        // For an unknown name a new empty SHIQueryResults is returned but not stored, so changes
        // made to it are lost.
        SHIQueryResults results = currentResponses.get(name);
        if(results == null) {
            results = new SHIQueryResults();
        }

        return results;
    }

    public String getCurrentResponseHash() {
        // Null until setCurrentResponse(query, results) has computed a hash.
        return currentResponseHash;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.seldetia.solrbrowser.model.IModelFacadeRead#getUserFilterQuery()
     */
    @Override
	@Deprecated
    public String getUserFilterQuery() {
        return userFilterQuery;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.seldetia.solrbrowser.model.IModelFacadeRead#getUserFilterQueryDocument()
     */
    @Override
	@Deprecated
    public String getUserFilterQueryDocument() {
        return userFilterQueryDocument;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.seldetia.solrbrowser.model.IModelFacadeWrite#setUserFilterQuery(java.lang.String)
     */
    @Override
	@Deprecated
    public void setUserFilterQuery(String userFilterQuery) {
        this.userFilterQuery = userFilterQuery;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.seldetia.solrbrowser.model.IModelFacadeWrite#setUserFilterQueryDocument(java.lang.String)
     */
    @Override
	@Deprecated
    public void setUserFilterQueryDocument(String userFilterQueryDocument) {
        this.userFilterQueryDocument = userFilterQueryDocument;
    }

    /**
     * @param configuration
     *            the configuration to set
     */
    public void setConfiguration(IConfigurationServiceProvider configuration) {
        this.configuration = configuration;
    }

    /**
     * @return the configuration
     */
    @Override
    public IConfigurationServiceProvider getConfiguration() {
        return configuration;
    }

    /**
     * @param solrServer
     *            the solrServer to set
     */
    public void setSolrServer(SolrClient solrServer) {
        this.solrServer = solrServer;
    }

    /**
     * Getfactory property url.
     * @return the factoryPropertyUrl
     */
    public String getFactoryPropertyUrl() {
    	// Writes a marker line to standard error on every call.
    	System.err.println("### get property url");
        return factoryPropertyUrl;
    }

    /**
     * Setfactory property url.
     * @param factoryPropertyUrl the factoryPropertyUrl to set
     */
    public void setFactoryPropertyUrl(String factoryPropertyUrl) {
    	System.err.println("### set property url");
        this.factoryPropertyUrl = factoryPropertyUrl;
    }

    /**
     * @return list of dataaccessconfiguration, holding all configured dataaccesslayers with properties for the
     *         dataaccessfactory
     */
    public List<DataAccessConfiguration> getDataAccessConfiguration() {
        List<DataAccessConfiguration> dataAccessConfigurationList = new ArrayList<DataAccessConfiguration>();

        // Each DataAccessTypes value is checked. A type produces an entry only when its setter
        // list and value list both exist and are the same length.
        for (DataAccessTypes dat : DataAccessTypes.values()) {
            String currentCoreType = dat.toString();
            // Keys take the form prefix + "." + type, with ".setter", ".value" and ".provider"
            // appended for the lists. A null configuration provider makes this line throw
            // NullPointerException.
            String qualifiedClassName = getConfiguration().getString(PROPERTY_PREFIX + "." + currentCoreType);
            List<String> attributeName = getConfiguration().getList(PROPERTY_PREFIX + "." + currentCoreType + "." + SETTER_NAME_PROPERTY);
            List<String> attributeValue = getConfiguration().getList(PROPERTY_PREFIX + "." + currentCoreType + "." + SETTER_VALUE_PROPERTY);
            // For example, two setter names with one value skip the type entirely, and no entry is
            // added for it.
            if (attributeName != null && attributeValue != null && attributeName.size() == attributeValue.size()) {
                DataAccessConfiguration dataAccessConfiguration = new DataAccessConfiguration();
                dataAccessConfiguration.setImplementation(qualifiedClassName);
                dataAccessConfiguration.setDataAccessProvider(getConfiguration().getList(PROPERTY_PREFIX + "." + currentCoreType + "." + PROVIDER_VALUE_PROPERTY));
                // Setters and values are paired by index: setter name 0 receives value 0, setter
                // name 1 receives value 1, and so on.
                for (int index = 0; index < attributeName.size(); index++) {
                    String currentAttributeName = attributeName.get(index);
                    String currentAttributeValue = attributeValue.get(index);
                    try {
                        // invoke all of the setter methods
                        BeanUtils.setProperty(dataAccessConfiguration, currentAttributeName, currentAttributeValue);
                    }
                    catch(IllegalAccessException e) {
                        // A failing setter is logged and skipped, and the remaining setters are
                        // still applied. Exceptions other than these two are not caught here.
                        LOGGER.error("An IllegalAccessException was raised while creating the DataAccessConfiguration classes list", e);
                    }
                    catch(InvocationTargetException e) {
                        LOGGER.error("An InvocationTargetException was raised while creating the DataAccessConfiguration classes list", e);
                    }
                }
                dataAccessConfigurationList.add(dataAccessConfiguration);
            }
        }
        return dataAccessConfigurationList;
    }

    @Override
    public void setAttribute(String key, Object value) {
        SHIMapUtil.setValueToNotNullMap(key, value, attributes);
    }

    @Override
    public Object getAttribute(String key) {
        // Returns null for a key that was never set.
        return attributes.get(key);
    }

    @Override
    public SHIQuery getLastSHIQuery() {
        return lastSHIQuery;
    }

    @Override
    public String[] getParamArray(String key) {
        // Returns every value of the key, or null when no container is set or the key is absent.
        if(paramContainer != null && paramContainer.getParams().containsKey(key)) {
            return paramContainer.getParams().get(key);
        }

        return null;
    }

    @Override
    public String getParam(String key) {
        if(paramContainer != null && paramContainer.getParams().containsKey(key)) {
            // Only the first value of a container entry is returned. Keys missing from the
            // container fall back to the parameter model, which must then be set.
            return paramContainer.getParams().get(key)[0];
        }

        return getParamModel().getParam(key);
    }

    /**
     * Get all current params.
     * @return param map
     */
    public Map<String, String[]> getCurrentParams() {
        // Requires a container, which is set only by passing an IParamContainer to setParamModel;
        // otherwise this throws NullPointerException.
        return paramContainer.getParams();
    }
}
