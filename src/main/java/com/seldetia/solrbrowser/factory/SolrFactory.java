/*
 * Builds SolrJ clients and caches them by URL, creating a CloudSolrClient when the cloud flag is
 * set and an HttpSolrClient otherwise. The per-core getters for ddb, fts and cdp resolve a URL
 * from two older keys before the PropertieEntry setting, warning when an older key supplies it,
 * then delegate to getSolrClient. Clients live in a map fetched from SHICacheManager through one
 * lazily created cache object shared by every call, so a URL already in that map gets its stored
 * client back. ping checks the cdp client on a worker thread bounded by the configured timeout,
 * and getSolrServer resolves a client from a per-core URL property or from the model's Solr
 * configurations.
 */
package com.seldetia.solrbrowser.factory;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurable;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.cache.CacheableObject;
import com.seldetia.solrbrowser.control.cache.impl.SHICacheManager;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;
import com.seldetia.solrbrowser.model.IModelFacadeRead;
import com.seldetia.solrbrowser.model.ISolrConfiguration;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.client.solrj.response.SolrPingResponse;

public class SolrFactory {
	public static final String URL_SERVER_CORE_PROPERTY = "url.solr.server.core.";
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SolrFactory.class);
	/**
	 * Matches runs of whitespace; used to strip every space from the configured ZooKeeper address
	 * list before it is split on commas.
	 */
	private static Pattern precompiledRegex = Pattern.compile("\\s+");
	/**
	 * Created on the first cache lookup with that call's conf and reused afterwards, even when
	 * later calls pass a different conf.
	 */
	private static IConfigurable cacheObject;

	/**
	 * Gibt SolrClient für eine gegebene URL zurück. Wird solr.cloud.active gesetzt, wird ein CloudSolrClient zurückgegeben, anderenfalls ein HttpSolrClient
	 * 
	 * @param conf der Konfigurator
	 * @param url die URL zur solr zugriffsstelle
	 * @return Eine flyweight instanz des jeweiligen SolrClient
	 */
	public static SolrClient getSolrClient(IConfigurationServiceProvider conf, String url){
		SolrClient solrClient;
		Map<String,SolrClient> cache = getSolrClientCache(conf, "solrClient");
		// A key mapped to null counts as a miss, so a new client is built for it.
		if(cache.containsKey(url) && cache.get(url) != null){
			solrClient = cache.get(url);
		}else{
			if(conf.getBooleanEntry(null, PropertieEntry.SOLR_CLOUD_ACTIVE)){
				// In cloud mode the url is split on '/': the first segment is the ZooKeeper host
				// when no list is configured, and the last is the default collection. Example:
				// "zk1:2181/solr/core1" gives host "zk1:2181" and collection "core1".
				String[] urlParts = url.split("/");
				// With fewer than two segments there is no collection part, so null is returned
				// and nothing is cached; callers must cope with a null client.
				if(urlParts.length < 2){
					LOGGER.error("Unable to create solr client. Malformed url");
					return null;
				}
				String configuredZookeeperAdresses = conf.getStringEntry(null,PropertieEntry.SOLR_CLOUD_ZOOKEEPER);
				// A configured list wins over the host taken from the url. Example: " zk1:2181,
				// zk2:2181 " becomes "zk1:2181,zk2:2181" and then the hosts [zk1:2181, zk2:2181].
				if(!configuredZookeeperAdresses.isEmpty()){
					
					solrClient = new CloudSolrClient.Builder()
							.withZkHost(Arrays.asList(precompiledRegex.matcher(configuredZookeeperAdresses).replaceAll("").split("\\,")))
							.build();
					// The client is cached before its default collection is set; the map holds the
					// same object, so the cached client gets the collection too.
					addToCache(cache, url, solrClient);
				}else{
					solrClient = new CloudSolrClient.Builder().withZkHost(urlParts[0]).build();
					addToCache(cache, url, solrClient);
				}
				((CloudSolrClient)solrClient).setDefaultCollection(urlParts[urlParts.length - 1]);
				LOGGER.debug("Creating new cloud solr client instance using " + url);
			}else{
				// Outside cloud mode the whole url, including any core path, goes to
				// HttpSolrClient unchanged.
				solrClient = new HttpSolrClient.Builder(url).build();
				addToCache(cache, url, solrClient);
				LOGGER.debug("Creating new http solr client instance using " + url);
			}
		}
		return solrClient;
	}

	/**
	 * Gibt SolrClient für die ddb core zurück.
	 * Wird solr.url.ddb gesetzt, so wird dieser SolrClient benutzt
	 * 
	 * @param conf
	 * @return
	 */
	public static SolrClient getSolrClientDDB(IConfigurationServiceProvider conf){
		// Lookup order: solr.url.ddb, then url.solr.server.core.ddb if the first is null or empty,
		// and only then the PropertieEntry setting.
		String url = conf.getString("solr.url.ddb");
		if(StringUtil.isNullOrEmpty(url)){
			url = conf.getString(URL_SERVER_CORE_PROPERTY+"ddb");
		}
		// Only a null result falls through to the current setting; an empty string from the second
		// older key is kept, logs the deprecation warning and is used as the URL.
		if(url == null){
			url = conf.getStringEntry(null, PropertieEntry.SOLR_URL_DDB);

		}else{
			LOGGER.warn("Sie verwenden ein deprecated Property zur solr Konfiguration ('solr.url.ddb' oder '"+ URL_SERVER_CORE_PROPERTY+"ddb"+"'). Bitte wechseln Sie auf " + PropertieEntry.SOLR_URL_DDB.getKey());
		}
		return getSolrClient(conf, url);
	}

	/**
	 * Gibt SolrClient für die fts core zurück.
	 * Wird solr.url.fts gesetzt, so wird dieser SolrClient benutzt
	 * 
	 * @param conf
	 * @return
	 */
	public static SolrClient getSolrClientFTS(IConfigurationServiceProvider conf){
		// Same lookup order and fallback as getSolrClientDDB, for the fts core.
		String url = conf.getString("solr.url.fts");
		if(StringUtil.isNullOrEmpty(url)){
			url = conf.getString(URL_SERVER_CORE_PROPERTY+"fts");
		}
		if(url == null){
			url = conf.getStringEntry(null, PropertieEntry.SOLR_URL_FTS);
		}else{
			LOGGER.warn("Sie verwenden ein deprecated Property zur solr Konfiguration ('solr.url.fts' oder '"+ URL_SERVER_CORE_PROPERTY+"fts"+"'). Bitte wechseln Sie auf " + PropertieEntry.SOLR_URL_FTS.getKey());
		}
		return getSolrClient(conf, url);
	}

	/**
	 * Gibt einen SolrClient für die cdp Core zurück.
	 * Wird solr.url.cdp gesetzt, so wird dieser SolrClient benutzt
	 * 
	 * @param conf
	 * @return
	 */
	public static SolrClient getSolrClientCDP(IConfigurationServiceProvider conf){
		// Same lookup order and fallback as getSolrClientDDB, for the cdp core.
		String url = conf.getString("solr.url.cdp");
		if(StringUtil.isNullOrEmpty(url)){
			url = conf.getString(URL_SERVER_CORE_PROPERTY+"cdp");	
		}
		if(url == null){
			url = conf.getStringEntry(null, PropertieEntry.SOLR_URL_CDP);
		}else{
			LOGGER.warn("Sie verwenden ein deprecated Property zur solr Konfiguration ('solr.url.cdp' oder '"+ URL_SERVER_CORE_PROPERTY+"cdp"+"'). Bitte wechseln Sie auf " + PropertieEntry.SOLR_URL_CDP.getKey());
		}
		return getSolrClient(conf, url);
	}

	/**
	 * Returns the URL-to-client map that SHICacheManager keeps under cacheKey for the shared cache
	 * object.
	 */
	private static Map<String, SolrClient> getSolrClientCache(IConfigurationServiceProvider conf, String cacheKey) {
		if(cacheObject == null){
			cacheObject = new CacheableObject(SolrFactory.class.toString(), conf);
		}
		return SHICacheManager.getCache(cacheObject, cacheKey, false);
	}

	/**
	 * Keeps the first client stored for a URL; with a null cache nothing is stored and the caller
	 * still returns its new client.
	 */
	private static void addToCache(Map<String, SolrClient> cache, String url, SolrClient solrClient){
		if(cache != null &&  ! cache.containsKey(url)) cache.put(url, solrClient);
	}

	/**
	 * Returns true only when the cdp ping reports status 0 within SOLR_TIMEOUT_SECONDS; a ping
	 * error, an interrupt, an execution failure or a timeout all leave the result false.
	 */
	public static boolean ping(IConfigurationServiceProvider conf) {
		ExecutorService service = Executors.newFixedThreadPool(2);

		// Exceptions thrown by client.ping are caught inside the task and turned into false, so
		// they do not reach future.get as ExecutionException.
		Future<Boolean> future = service.submit(() -> {
			SolrClient client = getSolrClientCDP(conf);
			try {
				SolrPingResponse resp = client.ping();
				return resp.getStatus() == 0;
			} catch (Exception e) {
				LOGGER.error("ping", e);
				return false;
			}
		});

		boolean res = false;
		try {
			// Waits at most the configured number of seconds; res keeps its false default whenever
			// get does not return a value.
			res = future.get(conf.getIntEntry("", PropertieEntry.SOLR_TIMEOUT_SECONDS), TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			LOGGER.error("ping await", e);
		} catch (ExecutionException e) {
			LOGGER.error("ping await", e);
		} catch (TimeoutException e) {
			// a timed out ping counts as failed
		}

		// The pool is created on every call, so it is shut down here; shutdownNow also interrupts
		// a ping still running after a timeout.
		service.shutdownNow();
		return res;
	}

	/**
	 * Gibt einen SolrServer zurück
	 * 
	 * @param modelFacade
	 * @param coreType
	 * @return
	 */
	public static SolrClient getSolrServer(IModelFacadeRead modelFacade, DataAccessTypes coreType) {
		SolrClient solrServer = null;

		// A non-blank url.solr.server.core.<coreType> property takes precedence; the suffix is
		// coreType.toString(), so a type printing as "fts" reads url.solr.server.core.fts.
		String serverUrl = modelFacade.getConfiguration().getString(URL_SERVER_CORE_PROPERTY + coreType.toString());
		if (StringUtils.isNotBlank(serverUrl)) {
			LOGGER.info("Parsing core_server property for " + coreType + ".");
			solrServer = getSolrClient(modelFacade.getConfiguration(), serverUrl);
			LOGGER.info(">> Creating new " + coreType + " data access instance to url " + serverUrl);
		} else {
			// Otherwise the first non-null configuration whose core type equals coreType supplies
			// the client; null entries are logged and skipped, and null is returned when nothing
			// matches or no configurations exist.
			if (modelFacade.getSolrConfigurations() != null && modelFacade.getSolrConfigurations().size() > 0) {
				LOGGER.info("solr configurations available. trying to find default configuration.");

				for (ISolrConfiguration config : modelFacade.getSolrConfigurations()) {
					if (config == null) {
						LOGGER.error("config is null");
						continue;
					}
					if (config.getCoreType().equals(coreType)) {
						LOGGER.info("solr configuration found with core: " + config.getCoreType());
						solrServer = config.getSolrServer();
						break;
					}
				}

				if (solrServer == null) {
					LOGGER.error("No server could be configured!!!");
				}
			}
		}
		return solrServer;
	}
}
