/*
 * Keeps a static, process-wide three-level cache: an outer concurrent map from a scope key to a
 * size-bounded Caffeine map of function keys, each holding a ConcurrentHashMap of
 * argument-to-value entries. The scope key is a JSF session id, that id plus "_req" for request
 * scope, or "###" for application scope. Public getters build a function key, usually prefixed
 * with the configurable's property prefix, and go through retrieveCache. retrieveCache reads
 * settings once, hands out throwaway maps when caching is disabled, creates missing levels on
 * demand and may wipe everything once the clearance interval has passed. save serializes the
 * application cache and the current session's cache, with their size bounds, to a file; load
 * rebuilds bounded maps from that file and rebinds the saved session cache to the caller's session
 * id.
 */
package com.seldetia.solrbrowser.control.cache.impl;

import com.github.benmanes.caffeine.cache.Caffeine;
import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurable;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.view.util.JSFUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Cache and persist everything. Cache hierarchy:<br/>
 * sessionID -> cacheName -> cache (Map)
 */
public final class SHICacheManager {

	/**
	 * Appended to the session id by getRequestCache, so request-scoped entries sit under their own
	 * top-level key beside the session's; session "abc" uses "abc_req".
	 */
	public static final String REQUEST_SCOPE_POSTFIX = "_req";

	/**
	 * Top-level key shared by every caller for application-wide caches; getCache with
	 * isSessionCache false also resolves to it.
	 */
	public static final String DEFAULT_CACHE_KEY = "###";
	/**
	 * key under which the cache of the current session is stored when the
	 * cache is serialized to disk
	 */
	public static final String SESSION_ID_FOR_SERIALIZATION = "%%%%%%%%";

	/**
	 * Scope key to function key to argument to value; the middle maps come from
	 * createLimitedCache, so each scope key holds a bounded number of function caches and Caffeine
	 * evicts whole function caches beyond that bound.
	 */
	private static final Map<String, Map<String, Map<Object, Object>>> cache = new ConcurrentHashMap<>();

	/**
	 * Bound used when each top-level map was created, kept per scope key so save and load can
	 * rebuild the Caffeine maps with the same limit.
	 */
	private static final Map<String, Integer> cacheSizes = new ConcurrentHashMap<>();

	private static long clearanceInterval;

	private static boolean isClearanceModeActive;

	private static boolean isInitialized;

	private static boolean isCacheDisabled;

	/**
	 * Epoch milliseconds at which checkCache next clears every cache.
	 */
	private static long timeToResetCache;

	/**
	 * Bound for top-level maps created without an explicit size, and the fallback when a loaded
	 * file lacks a size.
	 */
	private static int maxEntriesPerSession;

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SHICacheManager.class);

	private SHICacheManager() {

	}

	/**
	 * returns an id of the current cache to check if it has changed in the
	 * usage of the class.
	 * 
	 * @return a int hash for the current cache object
	 */
	public static int getCacheId() {
		return System.identityHashCode(cache);
	}

	public static <K, V> Map<K, V> getCache(final IConfigurable conf, final String functionKey) {

		// Without the flag the lookup lands in the application scope "###", not the session.
		return getCache(conf, functionKey, false);
	}

	public static <K, V> V memoize(final IConfigurable conf, final String functionKey, final K argumentKey,
			final Function<K, V> computation) {

		return memoize(conf, functionKey, argumentKey, computation, false);
	}

	/**
	 *
	 * memoize a function value for the given argument. computation contains
	 * the function code.
	 */
	public static <K, V> V memoize(final IConfigurable conf, final String functionKey, final K argumentKey,
			final Function<K, V> computation, final boolean isSessionCache) {

		final Map<K, V> cache = getCache(conf, functionKey, isSessionCache);
		// computeIfAbsent runs computation only when argumentKey is absent; with caching disabled
		// the map is new on every call, so computation runs every time.
		return cache.computeIfAbsent(argumentKey, computation);
	}

	/**
	 * 
	 * get cache with scope request.
	 * 
	 * @param conf
	 * @param functionKey
	 * @return the request cache for the given function key
	 */
	public static <K, V> Map<K, V> getRequestCache(final IConfigurable conf, final String functionKey) {

		// The function key goes in without the configurable's property prefix, unlike the other
		// getters.
		return retrieveCache(conf, functionKey, JSFUtil.getSessionID() + REQUEST_SCOPE_POSTFIX);
	}

	public static <K, V> Map<K, V> getSessionCache(final IConfigurable conf, final String functionKey) {

		return getCache(conf, functionKey, true);
	}

	public static <K, V> Map<K, V> getCache(final IConfigurable conf, final String functionKey,
			final boolean isSessionCache, final String sessionId) {

		// Prefixing keeps equally named function keys of different configurables apart; prefix
		// "solr" and key "fields" give "solrfields".
		String fkey = conf.getPropertyPrefix() + functionKey;

		return retrieveCache(conf, fkey, sessionId);
	}

	public static <K, V> Map<K, V> getCache(final IConfigurable conf, final String functionKey,
			final String sessionID) {
		String fkey = conf.getPropertyPrefix() + functionKey;

		return retrieveCache(conf, fkey, sessionID);
	}

	public static <K, V> Map<K, V> getCache(final IConfigurable conf, final String functionKey,
			final String sessionID, final int cacheSize) {
		String fkey = conf.getPropertyPrefix() + functionKey;

		// The explicit size only matters when this scope key has no top-level map yet; an existing
		// map keeps the bound it was created with.
		return retrieveCache(conf, fkey, sessionID, cacheSize);
	}

	public static <K, V> Map<K, V> getCache(final IConfigurable conf, final String functionKey,
			final boolean isSessionCache) {
		/**
		 * if session cache, get session id, otherwise, store functionKey in
		 * APPLICATION global cache
		 */
		String sessionLevelKey = null;
		// The session id makes the cache per user; otherwise the shared "###" scope is used.
		if (isSessionCache) {
			sessionLevelKey = JSFUtil.getSessionID();
		} else {
			sessionLevelKey = DEFAULT_CACHE_KEY;
		}
		return getCache(conf, functionKey, isSessionCache, sessionLevelKey);
	}

	public static <K, V> Map<K, V> getApplicationCache(final IConfigurable conf, final String functionKey) {

		return getCache(conf, functionKey, DEFAULT_CACHE_KEY);
	}

	/**
	 * clear cache of given sessionid; no session id (a request outside JSF) has no cache to clear
	 * 
	 * @param sessionID
	 */
	public static void clearUserCache(final String sessionID) {

		if (sessionID != null) {
			// Removes only the session-scoped entry; the request-scoped key (id plus "_req") is a
			// separate entry and stays.
			cache.remove(sessionID);
		}
	}

	/**
	 * clear cache of current user only.
	 */
	public static void clearUserCache() {

		clearUserCache(JSFUtil.getSessionID());
	}

	/**
	 * clear all caches for all users
	 */
	public static void clearAllCaches() {
		// Empties the outer map in place, dropping application, session and request caches alike;
		// the recorded bounds in cacheSizes remain.
		cache.clear();
	}

	/**
	 * checks for enablement of caching.
	 * 
	 * @param conf
	 * @param key
	 * @return true if caching is enabled for the given key
	 */
	public static boolean isCacheEnable(final IConfigurable conf, final String key) {
		//no config - no caching :-)
		if (conf.getConfiguration() == null) {
			return false;
		}

		Boolean enabled;
		// Enablement flags are themselves memoized in the application cache, so each key's
		// configuration value is read once while caching is on.
		final Map<String, Boolean> cache = getCache(conf, "SHICacheManager.enable");
		// The dot separator gives prefix "solr" and key "facets" the key "solr.facets".
		final String enableConfKey = conf.getPropertyPrefix() + "." + key;
		if (cache.containsKey(enableConfKey)) {
			return cache.get(enableConfKey);
		}
		// A key missing from the configuration counts as enabled.
		enabled = conf.getConfiguration().getBoolean(enableConfKey, true);
		LOGGER.debug("Cache: " + enableConfKey + "  is " + enabled);
		cache.put(enableConfKey, enabled);
		return enabled;
	}

	public static void save(final IConfigurationServiceProvider config) {

		// Without a configured file name nothing is written.
		final String cacheFileName = config.getStringEntry(null, PropertieEntry.CACHE_MANAGER_CACHE_FILE);
		if (StringUtil.isNullOrEmpty(cacheFileName)) {
			LOGGER.error("no cacheFile given");
			return;
		}

		Map<String, Map<String, Map<Object, Object>>> cacheToSerialize = new HashMap<>();

		// Session ids differ after a restart, so the current session's map is stored under a fixed
		// placeholder key.
		referenceStaticSessionIDInCache(cacheToSerialize);

		// Only the application cache and the current session's cache are written; other sessions
		// and request caches are not.
		Map<String, Map<Object, Object>> defaultCache = cache.get(DEFAULT_CACHE_KEY);
		if (defaultCache != null) {
			cacheToSerialize.put(DEFAULT_CACHE_KEY, defaultCache);
		}

		/**
		 * replace the Caffeine-backed session caches by plain HashMaps before serialization
		 */
		cacheToSerialize = removeCaffeineObjects(cacheToSerialize);

		// Sizes for the same two top-level keys are written so load can rebuild maps with their
		// original bounds.
		Map<String, Integer> cacheSizesToSerialize = new HashMap<>();
		cacheSizesToSerialize.put(DEFAULT_CACHE_KEY, cacheSizes.get(DEFAULT_CACHE_KEY));
		cacheSizesToSerialize.put(SESSION_ID_FOR_SERIALIZATION, cacheSizes.get(SESSION_ID_FOR_SERIALIZATION));

		OutputStream outputStream = null;
		ObjectOutputStream objectOutputStream = null;
		// Any old file is deleted and parent directories are created before writing.
		FileUtil.delFile(cacheFileName);
		File cacheFile = new File(cacheFileName);
		if (cacheFile.getParentFile() != null) {
			cacheFile.getParentFile().mkdirs();
		}

		try {
			outputStream = new FileOutputStream(cacheFileName);
			objectOutputStream = new ObjectOutputStream(outputStream);

			// load reads these back in this order: the cache map first, then the size map.
			objectOutputStream.writeObject(cacheToSerialize);
			objectOutputStream.writeObject(cacheSizesToSerialize);

			LOGGER.info("saved cache to " + cacheFileName);
		} catch (final IOException e) {
			// A value that is not Serializable raises NotSerializableException, an IOException,
			// and ends up here.
			LOGGER.error("error saving tree cache to " + cacheFileName, e);
		} finally {
			// The object stream is closed first so its buffered data reaches the file; the file
			// stream is closed separately for when the object stream was never created.
			if (objectOutputStream != null) {
				try {
					objectOutputStream.close();
				} catch (final Exception e) {
					LOGGER.error("exception closing objectstream from writing: " + cacheFileName, e);
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (final Exception e) {
					LOGGER.error("exception closing tree cache file from writing: " + cacheFileName, e);
				}
			}
		}
	}

	/**
	 * The bound counts function caches per scope key, not their entries; asMap exposes the
	 * Caffeine cache as a concurrent Map view.
	 */
	private static Map<String, Map<Object, Object>> createLimitedCache(int cacheSize) {
		return Caffeine.newBuilder()
				.maximumSize(cacheSize)
				.<String, Map<Object, Object>>build().asMap();
	}

	public static void load(final IConfigurationServiceProvider config) {

		final String cacheFileName = config.getStringEntry(null, PropertieEntry.CACHE_MANAGER_CACHE_FILE);
		// Without a configured name or an existing file the current caches stay as they are.
		if ((!StringUtil.isNullOrEmpty(cacheFileName)) && (FileUtil.exists(cacheFileName))) {
			InputStream fileInputeStream = null;
			ObjectInputStream objectInputStream = null;
			try {
				fileInputeStream = new FileInputStream(cacheFileName);
				objectInputStream = new ObjectInputStream(fileInputeStream);

				// The casts are unchecked; the file must hold the two maps in the order save
				// writes them.
				Map<String, Map<String, Map<Object, Object>>> readCache = (Map<String, Map<String, Map<Object, Object>>>) objectInputStream.readObject();
				Map<String, Integer> readCacheSizes = (Map<String, Integer>) objectInputStream.readObject();

				// The in-memory caches are cleared only after both objects were read, so a file
				// that fails to deserialize leaves them untouched.
				cache.clear();

				readCache.forEach((key, value) -> {
					// A scope key without a stored size falls back to maxEntriesPerSession rather
					// than failing.
					Integer cacheSize = readCacheSizes.get(key);
					if (cacheSize == null) {
						LOGGER.error("could not get cache size from serialized data: " + key + "; using " + maxEntriesPerSession);
						cacheSize = maxEntriesPerSession;
					}
					Map<String, Map<Object, Object>> newCache = createLimitedCache(cacheSize);
					newCache.putAll(value);
					cache.put(key, newCache);
				});

				// The placeholder-keyed map is rebound to the caller's session id, so whoever
				// triggers load inherits the saved session cache; its size is recorded under that
				// id too.
				Map<String, Map<Object, Object>> cacheReferencedWithSerializedSessionID = cache.remove(SESSION_ID_FOR_SERIALIZATION);
				if (cacheReferencedWithSerializedSessionID != null) {
					final String sessionId = JSFUtil.getSessionID();
					cache.put(sessionId, cacheReferencedWithSerializedSessionID);
					readCacheSizes.put(sessionId, readCacheSizes.get(SESSION_ID_FOR_SERIALIZATION));
				}
				cacheSizes.putAll(readCacheSizes);
				LOGGER.info("Cache succesfully loaded: " + cacheFileName + " DefaultCacheEntries: " + cache.get(DEFAULT_CACHE_KEY).size());


			} catch (final Exception e) {
				LOGGER.error("error loading cache from " + cacheFileName, e);
			} finally {
				if (objectInputStream != null) {
					try {
						objectInputStream.close();
					} catch (final Exception e) {
						LOGGER.error("exception closing objectstream from reading: " + cacheFileName, e);
					}
				}
				if (fileInputeStream != null) {
					try {
						fileInputeStream.close();
					} catch (final Exception e) {
						LOGGER.error("exception closing tree cache file from reading: " + cacheFileName, e);
					}
				}
			}
		} else {
			LOGGER.info("No cachefile found: " + cacheFileName);
		}

	}

	public static <K, V> Map<K, V> getApplicationCache(final IConfigurable conf, final String functionKey,
			final int cacheSize) {
		// Size 0 means no caching: each call gets a new map, so a put is lost and get or has find
		// nothing.
		if (cacheSize == 0) {
			return new ConcurrentHashMap<>();
		}
		return getCache(conf, functionKey, DEFAULT_CACHE_KEY, cacheSize);
	}

	public static <T> T getFromApplicationCache(final IConfigurable conf, final String functionKey,
			final String key, final int cacheSize) {
		return (T) getApplicationCache(conf, functionKey, cacheSize).get(key);
	}

	public static <T> void putInApplicationCache(final IConfigurable conf, final String functionKey,
			final String key, final T value, final int cacheSize) {
		getApplicationCache(conf, functionKey, cacheSize).put(key, value);
	}

	public static <T> boolean hasInApplicationCache(final IConfigurable conf, final String functionKey,
			final String key, final int cacheSize) {
		return getApplicationCache(conf, functionKey, cacheSize).containsKey(key);
	}

	public static <T> T getFromApplicationCache(final IConfigurable conf, final String functionKey, final String key) {
		// Without a size, a top-level map created here is bounded by maxEntriesPerSession.
		return (T) getCache(conf, functionKey, DEFAULT_CACHE_KEY).get(key);
	}

	public static <T> void putInApplicationCache(final IConfigurable conf, final String functionKey, final String key,
			final T value) {
		getCache(conf, functionKey, DEFAULT_CACHE_KEY).put(key, value);
	}

	public static <T> boolean hasInApplicationCache(final IConfigurable conf, final String functionKey,
			final String key) {
		return getCache(conf, functionKey, DEFAULT_CACHE_KEY).containsKey(key);
	}

	private static void initialize(final IConfigurable conf) {
		// Only the first configurable to reach here supplies the settings; later callers'
		// configurations are ignored.
		if (!isInitialized) {
			IConfigurationServiceProvider configurationServiceProvider = conf.getConfiguration();
			maxEntriesPerSession = configurationServiceProvider.getIntEntry(null,
					PropertieEntry.CACHE_MANAGER_MAX_ENTRIES_PER_USER);
			isCacheDisabled = configurationServiceProvider.getBooleanEntry(null,
					PropertieEntry.CACHE_MANAGER_IS_CACHE_DISABLED);
			isClearanceModeActive = conf.getConfiguration().getBooleanEntry(null,
					PropertieEntry.CACHE_MANAGER_CLEARANCE_MODE);

			// Hours become milliseconds: 24 hours give 24 * 3,600,000 = 86,400,000.
			clearanceInterval = conf.getConfiguration().getIntEntry(null,
					PropertieEntry.CACHE_MANAGER_CLEARANCE_INTERVAL_HOURS) * (60 * 60 * 1000);
			timeToResetCache = System.currentTimeMillis() + clearanceInterval;
			isInitialized = true;
		}
	}

	private static <K, V> Map<K, V> retrieveCache(final IConfigurable conf, final String functionKey,
			final String sessionKey) {

		initialize(conf);
		// Disabled caching hands out a fresh map each time, so writes are discarded and memoize
		// always recomputes.
		if (isCacheDisabled) {
			return new ConcurrentHashMap<>();
		} else {

			final Map<String, Map<Object, Object>> sessionCache =
					retrieveSessionCache(sessionKey, maxEntriesPerSession);
			final Map<K, V> functionCache =
					(Map<K, V>) retrieveFunctionCache(sessionCache, sessionKey, functionKey);

			// The check runs after lookup; if it clears, the returned map is already detached from
			// the outer map, so it serves this call only.
			checkCache(conf);

			return functionCache;
		}

	}

	private static <K, V> Map<K, V> retrieveCache(final IConfigurable conf, final String functionKey,
			final String sessionKey, final int cacheSize) {
		initialize(conf);
		if (isCacheDisabled) {
			return new ConcurrentHashMap<>();
		} else {
			final Map<String, Map<Object, Object>> sessionCache = retrieveSessionCache(sessionKey, cacheSize);
			final Map<K, V> functionCache =
					(Map<K, V>) retrieveFunctionCache(sessionCache, sessionKey, functionKey);

			checkCache(conf);

			return functionCache;
		}
	}

	private static Map<Object, Object> retrieveFunctionCache(final Map<String, Map<Object, Object>> sessionCache,
			final String sessionKey, final String functionKey) {

		Map<Object, Object> functionCache = sessionCache.get(functionKey);

		if (functionCache == null) {
			functionCache = new ConcurrentHashMap<>();
			// The new function cache is put into the Caffeine map, which may evict another
			// function cache of this scope when its bound is exceeded.
			cache.get(sessionKey).put(functionKey, functionCache);
			return functionCache;
		}
		return functionCache;
	}

	private static Map<String, Map<Object, Object>> retrieveSessionCache(final String sessionKey, final int cacheSize) {

		Map<String, Map<Object, Object>> sessionCache = cache.get(sessionKey);
		cache.get(sessionKey);
		if (sessionCache == null) {
			// The bound is fixed at creation and recorded so save can persist it.
			cache.put(sessionKey, createLimitedCache(cacheSize));
			cacheSizes.put(sessionKey, cacheSize);
			sessionCache = cache.get(sessionKey);
		}
		return sessionCache;
	}

	/**
	 * if we got a session id, replace it by a static one for storing the cache on disk.
	 *
	 * @param cacheToSerialize
	 */
	private static void referenceStaticSessionIDInCache(final Map<String, Map<String, Map<Object, Object>>> cacheToSerialize) {
		final String sessionId = JSFUtil.getSessionID();
		// Without a session id there is nothing to look up, and only the application cache gets
		// saved.
		Map<String, Map<Object, Object>> currentSessionIDCache = sessionId == null ? null : cache.get(sessionId);
		if (currentSessionIDCache != null) {
			cacheToSerialize.put(SESSION_ID_FOR_SERIALIZATION, currentSessionIDCache);
			// The live session's bound is copied to the placeholder key so save writes it
			// alongside the cache.
			cacheSizes.put(SESSION_ID_FOR_SERIALIZATION, cacheSizes.get(sessionId));
		} else {
			LOGGER.error("Failed to get SessionIDCache for serialization");
		}
	}

	private static Map<String, Map<String, Map<Object, Object>>> removeCaffeineObjects(Map<String, Map<String, Map<Object, Object>>> cache) {
		// The outer and middle levels are copied into HashMaps; the function caches are shared
		// rather than copied, so their keys and values must be serializable.
		Map<String, Map<String, Map<Object, Object>>> newMap = new HashMap<>(cache.size());
		newMap.putAll(cache);
		newMap.replaceAll((rootKey, rootMap) -> {
			Map<String, Map<Object, Object>> newRootMap = new HashMap<>(rootMap.size());
			newRootMap.putAll(rootMap);
			return newRootMap;
		});
		return newMap;
	}

	/**
	 * if clearance mode is active and the clearance interval has passed, clear all caches
	 * 
	 * @param conf
	 */
	private static void checkCache(final IConfigurable conf) {

		// Runs on every cache lookup; after a clear the next deadline is counted from now, not
		// from the missed one.
		if (isClearanceModeActive && System.currentTimeMillis() >= timeToResetCache) {
			clearAllCaches();
			timeToResetCache = System.currentTimeMillis() + clearanceInterval;
		}
	}
}
