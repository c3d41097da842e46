/*
 * Serves configuration values from an ordered list of property containers that the source
 * providers supply, and runs string results through replacement providers and %USERNAME% token
 * substitution. initialize builds a fresh container list and checks a sentinel key against the
 * current list before swapping it in under the write lock. reinit repeats this at most once per 15
 * minutes, and each getter calls reinit first and then reads under the read lock. Scalar, list and
 * array lookups take the first container holding the key, while map lookups merge all containers.
 * The *Entry methods add a prefix/infix fallback search on top of those getters, and providers
 * must be set through the setters before the first read.
 */
package com.seldetia.solrbrowser.configuration.manager.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.environmentprovider.IEnvironmentProvider;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.configuration.manager.IPropertiesContainer;
import com.seldetia.solrbrowser.configuration.replacementprovider.IReplacementProvider;
import com.seldetia.solrbrowser.configuration.sourceprovider.IContextEnvSourceProvider;
import com.seldetia.solrbrowser.configuration.sourceprovider.ISourceProvider;
import com.seldetia.solrbrowser.configuration.util.entry.BooleanConfigEntry;
import com.seldetia.solrbrowser.configuration.util.entry.ConfigEntry;
import com.seldetia.solrbrowser.configuration.util.entry.IntConfigEntry;
import com.seldetia.solrbrowser.configuration.util.entry.ListConfigEntry;
import com.seldetia.solrbrowser.configuration.util.entry.LongConfigEntry;
import com.seldetia.solrbrowser.configuration.util.entry.POJOConfigEntry;
import com.seldetia.solrbrowser.configuration.util.entry.StringConfigEntry;
import com.seldetia.solrbrowser.configuration.util.entry.StringMapConfigEntry;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.util.impl.SHIListUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;

import org.apache.commons.configuration2.ex.ConversionException;
import org.apache.commons.lang.StringUtils;

/**
 * Diese Default-Implementierung des IConfigurationServiceProvider-Interfaces findet Properties. Die Provider, über die ausgelesen wird, sowie die Replacement-Provider werden per Setter gesetzt.
 */
@ManagedBean(name = "message")
@SessionScoped
public class ConfigurationServiceImpl implements IConfigurationServiceProvider, Serializable
{

	private static final long serialVersionUID = -8951947811197598159L;

	/** Logger. */
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(ConfigurationServiceImpl.class);

	/**
	 * dieser senticheck wert wird verwendet, damit kontrolliert wird, ob die neu gelesenen properties auch den richtigen wert entahlten und somit sinnvoll sind.
	 */
	private static final StringConfigEntry PROPERTIES_CORRECT_CHECKVALUE = new StringConfigEntry("PROPERTIES_CORRECT_CHECKVALUE", null);

	/**
	 * Supplies the user name for the %USERNAME% tokens in doReplacements, and is pushed into each
	 * IContextEnvSourceProvider just before that provider is read.
	 */
	private IEnvironmentProvider envProvider;

	/** list with the replacement providers. */
	private List<IReplacementProvider> replacementProviders;

	/** List with the source providers. */
	private List<ISourceProvider> sourceProviders;

	/** List with the property containers. */
	protected List<IPropertiesContainer> pContainerList;

	/** A lock for reading and writing during reinit and replacement access. */
	private ReadWriteLock propLock = new ReentrantReadWriteLock();

	/** Time of the last (re)initialization in milliseconds, 0 if never initialized. */
	private AtomicLong initializedAt = new AtomicLong(0L);


	/**
	 * Initialisiert den Manager anhand der gesetzten Quellen. Muss gemacht werden, um die Konfiguration des Managers zu aktualisieren.
	 */
	public List<IPropertiesContainer> initialize()
	{
		// Forced form: blocks until the write lock is free, so the new list is swapped in unless
		// the sentinel check rejects it.
		return initialize(true);
	}

	/**
	 * Initialisiert den Manager anhand der gesetzten Quellen. Muss gemacht werden, um die Konfiguration des Managers zu aktualisieren.
	 * 
	 * @param force force, if true the writeLock is used, otherwise a tryLock with 5 seconds timeout.
	 */
	protected List<IPropertiesContainer> initialize(boolean force)
	{
		// This local list shadows the field; the field keeps serving readers until the swap below,
		// and this.pContainerList in between means the old list.
		List<IPropertiesContainer> pContainerList = new ArrayList<>();
		// Bei der Initialisierung wird das LeseLock gehalten, um die aktuelle Verwendung im Falle eines Fehlers fortsetzen zu könen.
		// Verwendet werden die Werte nach dem Setzen des Schreibsperre und ein tryLock wird durchgeführt
		propLock.readLock().lock();
		try
		{
			// Random id put in front of each debug line so the entries of one run can be matched
			// up; it is concatenated with no separator.
			UUID uuid = UUID.randomUUID();
			if (sourceProviders != null)
			{
				for (ISourceProvider sourceProvider : sourceProviders)
				{
					LOGGER.debug(uuid + "getting source providers in: " + sourceProvider);
					// Pushed on every run, so an environment provider set later through
					// setEnvProvider is used from the next initialize on.
					if (sourceProvider instanceof IContextEnvSourceProvider)
					{
						((IContextEnvSourceProvider) sourceProvider).setEnvironmetProvider(envProvider);
					}
					IPropertiesContainer pContainer = sourceProvider.getProperties();
					// Providers returning null add nothing; the list follows the order of
					// sourceProviders, which becomes the lookup priority for the getters.
					if (pContainer != null)
					{
						pContainerList.add(pContainer);
					}
					LOGGER.debug(uuid + "getting source providers out: " + sourceProvider);
				}
			}

			String originalValue = null;
			String controlValue = null;
			// The sentinel check only runs when an old list exists and holds a non-empty value for
			// PROPERTIES_CORRECT_CHECKVALUE; on the first load the old list is null, so any new
			// list is accepted.
			if (!SHIListUtil.isNullOrEmpty(this.pContainerList))
			{
				originalValue = getStringEntryFromContainers(this.pContainerList, PROPERTIES_CORRECT_CHECKVALUE);
			}
			if (!StringUtil.isNullOrEmpty(originalValue))
			{
				// Both values come through getStringFromContainers, so they are compared after
				// replacements. Example: old list holds "v1" and the new list lacks the key, so
				// controlValue is null, the values differ and the old list stays.
				controlValue = getStringEntryFromContainers(pContainerList, PROPERTIES_CORRECT_CHECKVALUE);
				if (!originalValue.equals(controlValue))
				{
					LOGGER.warn("controlValue is '" + controlValue + "' but originalValue is '" + originalValue + "' - throwing away new properties");
					// Early return leaves initializedAt and the field untouched; the finally still
					// frees the read lock.
					return this.pContainerList;
				}
				else
				{
					LOGGER.info("controlValue is '" + controlValue + "' and originalValue is '" + originalValue + "' - loading new properties");
				}
			}
		}
		finally
		{
			// verwendeten Wert freigeben
			propLock.readLock().unlock();
		}
		// Schreiben von Properties, ohne force wird ein Timeout verwendet, um einem Deadlock vorzubeugen
		try
		{
			// The read lock was freed first because ReentrantReadWriteLock cannot upgrade a held
			// read lock to the write lock; in that gap another thread may swap in its own list,
			// which this one then overwrites.
			boolean locked = false;
			if (force)
			{
				propLock.writeLock().lock();
				locked = true;
			}
			else
			{
				// A thread still holding the read lock can never get the write lock, so unforced
				// callers give up after 5 seconds instead of hanging.
				locked = propLock.writeLock().tryLock(5, TimeUnit.SECONDS);
			}
			if (locked)
			{
				try
				{
					// Jetzt werden auf jeden Fall die Werte gesetzt.
					this.initializedAt.set(System.currentTimeMillis());
					// The swap is one reference assignment; readers that took the read lock
					// earlier finish on the old list.
					this.pContainerList = pContainerList;
				}
				finally
				{
					propLock.writeLock().unlock();
				}
			}
			else
			{
				// The new list is dropped, the old one stays, and initializedAt is not set here.
				LOGGER.warn("did not get writeLock within 5 seconds");
			}
		}
		catch (InterruptedException e)
		{
			// The interrupt is logged and the new list dropped; the thread's interrupt flag is not
			// restored.
			LOGGER.error("InterruptedException during writeLock", e);
		}
		// Returns whichever list is current: the new one after a swap, otherwise the previous one,
		// which is null if no load has ever succeeded.
		return this.pContainerList;
	}


	public List<IPropertiesContainer> getPropertiesContainer()
	{
		// Both null and empty trigger a forced load, so sources that yield no containers are
		// reread on every call.
		if ((pContainerList == null) || pContainerList.isEmpty())
		{
			return initialize(true);
		}
		return pContainerList;
	}


	@Override
	public boolean getBoolean(String key, boolean defaultValue)
	{
		// reinit runs before the read lock is taken because it needs the write lock itself.
		reinit();
		this.propLock.readLock().lock();
		try
		{
			for (IPropertiesContainer configuration : pContainerList)
			{
				if (configuration.containsKey(key))
				{
					String value = null;
					try
					{
						// A ConversionException from commons-configuration2 means the value is not
						// plain text; the container's typed getBoolean is then asked and its
						// result turned back into text.
						value = configuration.getString(key);
					}
					catch (ConversionException e)
					{
						value = String.valueOf(configuration.getBoolean(key, defaultValue));
					}
					if (value == null)
					{
						// Unlike getInt and getLong, a container that has the key but yields null
						// does not end the search; the next container is tried.
						continue;
					}
					// StringUtil.getBoolean gets defaultValue as its fallback argument; no
					// replacements are applied to booleans.
					return StringUtil.getBoolean(value, defaultValue);
				}
			}
			// Default, wenn nicht gefunden
			return defaultValue;
		}
		finally
		{
			this.propLock.readLock().unlock();
		}
	}


	@Override
	public int getInt(String key, int defaultValue)
	{
		reinit();
		this.propLock.readLock().lock();
		try
		{
			for (IPropertiesContainer configuration : pContainerList)
			{
				if (configuration.containsKey(key))
				{
					// The first container holding the key wins even if later ones hold it too;
					// ints and longs are not run through doReplacements.
					return configuration.getInteger(key, defaultValue);
				}
			}
			// Default, wenn nicht gefunden
			return defaultValue;
		}
		finally
		{
			this.propLock.readLock().unlock();
		}
	}


	@Override
	public long getLong(String key, long defaultValue)
	{
		reinit();
		this.propLock.readLock().lock();
		try
		{
			for (IPropertiesContainer configuration : pContainerList)
			{
				if (configuration.containsKey(key))
				{
					return configuration.getLong(key, defaultValue);
				}
			}
			// Default, wenn nicht gefunden
			return defaultValue;
		}
		finally
		{
			this.propLock.readLock().unlock();
		}
	}


	@Override
	public String getString(String key)
	{
		return getString(key, null);
	}


	@Override
	public String getString(String key, String defaultValue)
	{
		reinit();
		this.propLock.readLock().lock();
		try
		{
			// Search and replacement both run under the read lock; replacement providers receive
			// this service as an argument.
			return getStringFromContainers(pContainerList, key, defaultValue);
		}
		finally
		{
			this.propLock.readLock().unlock();
		}
	}

	/**
	 * Finds an entry in a given list of containers accordingly to the key and defaultValue of the given entryByString.
	 * 
	 * @param containerList the list of IPropertiesContainer to be searched in.
	 * @param entry the entry (with key and default) to be found.
	 * @return the String value found the containers.
	 */
	private String getStringEntryFromContainers(List<IPropertiesContainer> containerList, StringConfigEntry entry)
	{
		return getStringFromContainers(containerList, entry.getKey(), entry.getDefaultValue());
	}

	private String getStringFromContainers(List<IPropertiesContainer> containerList, String key, String defaultValue)
	{
		// Containers are checked in list order, and the first one containing the key decides, even
		// if its value turns out null.
		for (IPropertiesContainer configuration : containerList)
		{
			if (configuration.containsKey(key))
			{
				String value = null;
				try
				{
					value = configuration.getString(key);
				}
				catch (Exception e)
				{
					// A read error is logged and treated as a missing value, so the default takes
					// over.
					LOGGER.error("error getting property '" + key + "'", e);
				}
				if (value == null)
				{
					value = defaultValue;
				}
				if (value == null)
				{
					// No value and no default: null is returned without replacement.
					return value;
				}
				try
				{
					return doReplacements(key, value);
				}
				catch (Exception e)
				{
					LOGGER.error("error doing replacements for '" + key + "' with value '" + value + "'", e);
					// When a replacement fails the caller gets the unreplaced default, not the
					// stored value.
					return defaultValue;
				}
			}
		}
		// Key in no container: the default itself goes through replacements. Example: default
		// "%USERNAME%" becomes the environment's user name; a null default stays null because
		// doReplacements skips blank values.
		return doReplacements(key, defaultValue);
	}


	@Override
	public String[] getStringArray(String key)
	{
		return getStringArray(key, false);
	}


	@Override
	public List<String> getList(String key)
	{
		reinit();
		this.propLock.readLock().lock();
		try
		{
			for (IPropertiesContainer configuration : pContainerList)
			{
				if (configuration.containsKey(key))
				{
					List<String> rList = configuration.getList(key);
					// Whether to replace is decided once from the first element; replaced values
					// are written back into the list the container returned.
					if (!rList.isEmpty() && rList.get(0) instanceof String)
					{
						for (int i = 0; i < rList.size(); i++)
						{
							rList.set(i, doReplacements(key, rList.get(i)));
						}
					}
					return rList;
				}
			}
			// null rather than an empty list, so getList(key, default) and getPropertyValue can
			// tell an absent key apart.
			return null;
		}
		finally
		{
			this.propLock.readLock().unlock();
		}
	}


	@Override
	public List<String> getList(String key, List<String> defaultList)
	{
		// A present but empty list is returned as is, not swapped for defaultList.
		List<String> returnList = getList(key);
		if (returnList == null)
		{
			return defaultList;
		}
		return returnList;
	}


	@Override
	public void addProperty(String key, Object value)
	{
		reinit();
		// The exclusive lock keeps getters from seeing a half-updated set of containers; the
		// property goes to every container, not only the first.
		this.propLock.writeLock().lock();
		try
		{
			for (IPropertiesContainer configuration : pContainerList)
			{
				try
				{
					configuration.addProperty(key, value);
				}
				catch (Exception e)
				{
					// Fehler werden nur geloggt, die uebrigen Container werden trotzdem bearbeitet
					LOGGER.error("Error adding property with key: " + key + " and value: " + value, e);
				}
			}
		}
		finally
		{
			this.propLock.writeLock().unlock();
		}
	}


	@Override
	public String doReplacements(String key, String value)
	{
		// Blank values or a missing provider list skip all processing, including the %USERNAME%
		// tokens. Each provider gets the previous provider's output, so list order matters.
		if (StringUtils.isNotBlank(value) && (null != this.replacementProviders))
		{
			String replacement = value;

			for (IReplacementProvider rProvider : this.replacementProviders)
			{
				replacement = rProvider.replace(key, replacement, this);
			}

			// Tokens are handled after the providers, so a provider may produce them; "%USERNAME%"
			// is not a substring of "%USERNAME_FILENAME%", so replacing it first leaves the longer
			// token intact.
			if (replacement.contains("%USERNAME%") || replacement.contains("%USERNAME_FILENAME%"))
			{
				String userName = StringUtil.getStringInstance(this.envProvider.getUserName());
				replacement = replacement.replace("%USERNAME%", userName);
				// The recursive call runs the providers on "%TEMP%" alone, and its result goes
				// with userName to FileUtil.getValidFilename; userName is also the second argument
				// to getStringInstance.
				replacement = replacement.replace("%USERNAME_FILENAME%",
						StringUtil.getStringInstance(FileUtil.getValidFilename(userName, doReplacements(key, "%TEMP%")), userName));
			}
			return replacement;
		}
		return value;
	}

	private List<String> doReplacements(String key, List<String> values)
	{
		if (values == null)
		{
			return values;
		}
		// Collecting an ordered parallel stream keeps the original order; the result is a new
		// list.
		return values
				.parallelStream()
				.map(value -> doReplacements(key, value))
				.collect(Collectors.toList());
	}

	private Map<String, String> doReplacements(String key, Map<String, String> map)
	{
		if (map == null)
		{
			return map;
		}
		// Sets values on the given map's own entries, so the caller's map itself is changed and
		// then returned.
		map.entrySet()
				.parallelStream()
				.forEach(entry -> entry.setValue(doReplacements(key, entry.getValue())));
		return map;
	}

	/**
	 * Dummy-Method to be able to give an not-overrideable default-processor to getPropertyValue.
	 * 
	 * @return the default value given by getPropertyValue.
	 */
	private <T> T dummyDefaultProcessor(String key, T defaultValue)
	{
		// Used as defaultProcessor for non-string types, where the entry's default is returned
		// unchanged.
		return defaultValue;
	}

	public void setSourceProviders(List<ISourceProvider> sourceProviders)
	{
		// Waiting for the write lock keeps the list from being replaced while initialize iterates
		// it under the read lock.
		this.propLock.writeLock().lock();
		this.sourceProviders = sourceProviders;
		this.propLock.writeLock().unlock();
	}


	public void setSingleSourceProvider(ISourceProvider sourceProvider)
	{
		this.propLock.writeLock().lock();
		try {
			// Any previously set providers are replaced by a new one-element list.
			sourceProviders = new ArrayList<>();
			sourceProviders.add(sourceProvider);
		} finally {
			propLock.writeLock().unlock();
		}
	}


	/**
	 * Initialisiert die Properties neu, wenn seit der letzten Initialisierung mehr als 15 Minuten vergangen sind.
	 */
	public void reinit()
	{
		// Lock-free first check through the AtomicLong; before any load initializedAt is 0, so the
		// interval equals the current epoch time and the check passes on the first call.
		long interval = System.currentTimeMillis() - this.initializedAt.get();
		if (interval > 900000L)
		{
			LOGGER.info("trying to reinitialize properties since 15 minutes have passed...");
			boolean doInit = false;
			boolean force = false;
			try
			{
				// A thread holding the read lock cannot get the write lock, so it gives up after 5
				// seconds and keeps using the current list.
				if (this.propLock.writeLock().tryLock(5, TimeUnit.SECONDS))
				{
					try
					{
						// Rechecked under the lock: if another thread has already claimed this
						// reinit by moving initializedAt forward, this one skips it.
						interval = System.currentTimeMillis() - this.initializedAt.get();
						if (interval > 900000L)
						{
							// der interwall stimmt nach wie vor
							// und wenn einem anderen thread das setzen der initializedAt gelungen ist, dann wurde
							// anderweitig neu initialisiert.
							doInit = true;
							// force is true only for the very first load, while initializedAt is
							// still 0.
							force = this.initializedAt.get() == 0;
							// neuen Wert merken; beim ersten Laden setzt erst initialize den Wert
							if (!force)
							{
								// Claiming the slot now stops other threads from starting a
								// parallel reinit; if initialize then rejects the list, the next
								// attempt waits another 900000 ms.
								this.initializedAt.set(System.currentTimeMillis());
							}
						}
					}
					finally
					{
						// Freed before initialize, which takes the read lock and then the write
						// lock itself.
						this.propLock.writeLock().unlock();
					}
					if (doInit)
					{
						LOGGER.info("doing initialization...");
						initialize(force);
					}
				}
				else
				{
					LOGGER.warn("did not get writeLock within 5 seconds, no reinit done");
				}
			}
			catch (InterruptedException e)
			{
				LOGGER.error("InterruptedException during writeLock, no reinit done", e);
			}
		}
	}


	public void reinitViaURL()
	{
		// Always forced, and the 15-minute timer restarts from the swap.
		initialize(true);
	}


	@Override
	public void refresh()
	{
		initialize(true);
	}


	/**
	 * gibt die Liste der Property-Container zurück
	 */
	public List<IPropertiesContainer> getConfigurations()
	{
		// Reads the field directly with no reinit and no lock; it may be null before the first
		// load.
		return pContainerList;
	}


	/**
	 * @return the envProvider
	 */
	public IEnvironmentProvider getEnvProvider()
	{
		return this.envProvider;
	}


	/**
	 * @param envProvider the envProvider to set
	 */
	public void setEnvProvider(IEnvironmentProvider envProvider)
	{
		this.propLock.writeLock().lock();
		this.envProvider = envProvider;
		this.propLock.writeLock().unlock();
	}


	/**
	 * gibt die replacement provider zurück
	 */
	public List<IReplacementProvider> getReplacementProviders()
	{
		return replacementProviders;
	}


	/**
	 * setzt die replacement provider
	 */
	public void setReplacementProviders(List<IReplacementProvider> replacementProviders)
	{
		this.propLock.writeLock().lock();
		this.replacementProviders = replacementProviders;
		this.propLock.writeLock().unlock();
	}

	@Override
	public Map<String, String> getStringMap(String key)
	{
		Map<String, String> mapValue = getStringMapProperty(key);
		if (mapValue == null)
		{
			// Callers never get null; a missing key yields a new empty map.
			mapValue = new HashMap<>();
		}
		return mapValue;
	}

	@Override
	public Map<String, String> getStringMap(String key, boolean invertedToo)
	{
		Map<String, String> input = getStringMap(key);
		Map<String, String> output = new HashMap<>();
		// Example: {a=b} with invertedToo gives {a=b, b=a}; an inverted pair overwrites any
		// existing key equal to that value.
		output.putAll(input);
		if (invertedToo)
		{
			for (Map.Entry<String, String> entry : input.entrySet())
			{
				output.put(entry.getValue(), entry.getKey());
			}
		}
		return output;
	}


	@Override
	public String[] getStringArray(String key, boolean disableDemitter)
	{
		reinit();
		this.propLock.readLock().lock();
		try
		{
			for (IPropertiesContainer configuration : pContainerList)
			{
				if (configuration.containsKey(key))
				{
					// disableDemitter goes straight to the container; elements are replaced in
					// place, and an absent key returns null.
					String[] rArray = configuration.getStringArray(key, disableDemitter);
					for (int i = 0; i < rArray.length; i++)
					{
						rArray[i] = doReplacements(key, rArray[i]);
					}
					return rArray;
				}
			}
			return null;
		}
		finally
		{
			this.propLock.readLock().unlock();
		}
	}

	/**
	 * Helper Methods for dealing with ConfigEntries. The methods get the configuration parameters based on an given application name, a component-name in that application and the key of the parameter.
	 *
	 * @param propertiePrefix application name or the properties prefix.
	 * @param entry           the ConfigEntry to be searched in the existing properties.
	 * @param infix           component name of the application (or producent of the message)
	 * @return the calculated entry of the parameter, processed by the default processor if no value was found.
	 */
	private <T> T getPropertyValue(String propertiePrefix, ConfigEntry<T> entry, String infix,
	                               final Function<String, T> valueGetter,
	                               final BiFunction<String, T, T> defaultProcessor)
	{
		// Example: prefix "app", infix "db", key "url" tries "app.db.url", "db.url", "app.url",
		// "url", then the defaultProcessor. With a blank infix or prefix some steps repeat the
		// same key, and each try is a full getter call with its own reinit and locking.
		propertiePrefix = _preparePrefix(propertiePrefix);

		String prefix = propertiePrefix;
		if (StringUtils.isNotBlank(infix))
		{
			prefix += infix + ".";
		}
		// A null result passes on to the next step, and any non-null value ends the search.
		T value = valueGetter.apply(prefix + entry.getKey());
		if ((value == null) && StringUtils.isNotBlank(infix))
		{
			value = valueGetter.apply(infix + "." + entry.getKey());
		}
		if ((value == null) && StringUtils.isNotBlank(propertiePrefix))
		{
			value = valueGetter.apply(propertiePrefix + entry.getKey());
		}
		if (value == null)
		{
			value = valueGetter.apply(entry.getKey());
		}
		if (value == null)
		{
			// Reached only when every key misses; strings, lists and maps pass through
			// doReplacements here, while other types keep their default unchanged.
			value = defaultProcessor.apply(entry.getKey(), entry.getDefaultValue());
		}
		return value;
	}

	@Override
	public String getStringEntry(String propertiePrefix, StringConfigEntry entry)
	{
		return getStringEntry(propertiePrefix, entry, null);
	}

	@Override
	public String getStringEntry(String propertiePrefix, StringConfigEntry entry, String infix)
	{
		// getString already replaces found values, so replacements run once on either path.
		return getPropertyValue(propertiePrefix, entry, infix, this::getString, this::doReplacements);
	}

	@Override
	public List<String> getListEntry(String propertiePrefix, ListConfigEntry entry)
	{
		return getListEntry(propertiePrefix, entry, null, true);
	}

	@Override
	public List<String> getListEntry(String propertiePrefix, ListConfigEntry entry, String part)
	{
		return getListEntry(propertiePrefix, entry, part, true);
	}

	@Override
	public List<String> getListEntry(String propertiePrefix, ListConfigEntry entry, String infix, boolean tryWithoutPart)
	{
		// getList returns null for an absent key, so the fallback chain continues.
		return getPropertyValue(propertiePrefix, entry, infix, this::getList, this::doReplacements);
	}

	@Override
	public boolean getBooleanEntry(String propertiePrefix, BooleanConfigEntry entry)
	{
		return getBooleanEntry(propertiePrefix, entry, null);
	}

	@Override
	public boolean getBooleanEntry(String propertiePrefix, BooleanConfigEntry entry, String infix)
	{
		Function<String, Boolean> boolGetter = key -> {
			String sVal = getString(key);
			// Text from getString is already replaced before StringUtil.getBoolean parses it; an
			// absent key gives null and moves the search on.
			return (sVal != null) ? StringUtil.getBoolean(sVal) : null;
		};
		return getPropertyValue(propertiePrefix, entry, infix, boolGetter, this::dummyDefaultProcessor);
	}

	@Override
	public int getIntEntry(String propertiePrefix, IntConfigEntry entry)
	{
		return getIntEntry(propertiePrefix, entry, null);
	}

	@Override
	public int getIntEntry(String propertiePrefix, IntConfigEntry entry, String part)
	{
		return getIntEntry(propertiePrefix, entry, part, true);
	}

	@Override
	public int getIntEntry(String propertiePrefix, IntConfigEntry entry, String infix, boolean tryWithoutPart)
	{
		Function<String, Integer> intGetter = key -> {
			String sVal = getString(key);
			return (sVal != null) ? StringUtil.getInteger(sVal) : null;
		};
		return getPropertyValue(propertiePrefix, entry, infix, intGetter, this::dummyDefaultProcessor);
	}

	@Override
	public long getLongEntry(String propertiePrefix, LongConfigEntry entry)
	{
		return getLongEntry(propertiePrefix, entry, null);
	}

	@Override
	public long getLongEntry(String propertiePrefix, LongConfigEntry entry, String infix)
	{
		Function<String, Long> longGetter = key -> {
			String sVal = getString(key);
			// Long.valueOf throws NumberFormatException for text that is not a decimal long, and
			// nothing here catches it.
			return (sVal != null) ? Long.valueOf(sVal) : null;
		};
		return getPropertyValue(propertiePrefix, entry, infix, longGetter, this::dummyDefaultProcessor);
	}

	@Override
	public Map<String, String> getStringMapEntry(String propertiePrefix, StringMapConfigEntry entry)
	{
		return getStringMapEntry(propertiePrefix, entry, null);
	}

	@Override
	public Map<String, String> getStringMapEntry(String propertiePrefix, StringMapConfigEntry entry, String infix)
	{
		// Found maps come back as merged; only the default map is run through doReplacements.
		Map<String, String> mapValue = getPropertyValue(propertiePrefix, entry, infix, this::getStringMapProperty, this::doReplacements);
		if (mapValue == null)
		{
			mapValue = new HashMap<>();
		}
		return mapValue;
	}

	private Map<String, String> getStringMapProperty(String key)
	{
		reinit();
		this.propLock.readLock().lock();
		try
		{
			Map<String, String> resultMap = new HashMap<>();
			for (IPropertiesContainer propContainer : pContainerList)
			{
				// All containers are merged, and on duplicate map keys the later container's value
				// wins, unlike the first-wins scalar getters.
				resultMap.putAll(propContainer.getStringMap(key));
			}

			// An empty result becomes null so fallbacks and defaults can apply.
			return resultMap.isEmpty() ? null : resultMap;
		}
		finally
		{
			this.propLock.readLock().unlock();
		}
	}

	@Override
	public Map<String, String> getStringMap(String key, Map<String, String> defaultMap)
	{
		Map<String, String> input = getStringMapProperty(key);
		if(input == null)
		{
			return defaultMap;
		}
		return input;
	}

	@Override
	public <T> T getPOJOEntry(String propertiePrefix, POJOConfigEntry<T> entry, String infix)
	{
		Function<String, T> pojoGetter = key -> {
			String configuredString = getString(key);
			if (configuredString == null)
			{
				return null;
			}
			ObjectMapper mapper = new ObjectMapper();

			@SuppressWarnings("unchecked")
			Class<T> desiredType = (Class<T>) entry.getDefaultValue().getClass();
			try
			{
				// A Jackson ObjectMapper is built per call; a parse failure is logged and returns
				// null, which moves on to the next lookup step.
				T configuredObject = mapper.readValue(configuredString, desiredType);
				return configuredObject;
			}
			catch (IOException e)
			{
				LOGGER.error("Couldn't parse the configured JSON-String " + configuredString + " to class "
						+ desiredType.getSimpleName(), e);
			}
			return null;
		};
		return getPropertyValue(propertiePrefix, entry, infix, pojoGetter, this::dummyDefaultProcessor);
	}

	@Override
	public <T> T getTypedProperty(ConfigEntry<T> property)
	{
		return getTypedProperty(property, null);
	}

	@Override
	public <T> T getTypedProperty(ConfigEntry<T> property, String propertyPrefix)
	{
		return getTypedProperty(property, propertyPrefix, null);
	}

	@Override
	public <T> T getTypedProperty(ConfigEntry<T> property, String propertyPrefix, String infix)
	{
		// The entry picks which typed method runs and receives this service to do it.
		return property.get(this, propertyPrefix, infix);
	}

	/**
	 * macht aus dem gegebenen prefix das finale mit punkt
	 */
	protected String _preparePrefix(String pre)
	{
		// Example: "app" becomes "app.", "app." stays, null becomes "" so no prefix is used, and
		// an empty string becomes ".".
		if (pre == null)
		{
			return "";
		}
		if (!pre.endsWith("."))
		{
			return pre + ".";
		}
		return pre;
	}

	@Override
	public Set<String> keySet()
	{
		// The result is a new set each call, so changing it does not affect the containers.
		reinit();
		this.propLock.readLock().lock();
		try
		{
			// Duplicate keys across containers collapse into one.
			return pContainerList.stream().map(IPropertiesContainer::keySet).flatMap(Collection::stream).collect(Collectors.toSet());
		}
		finally
		{
			this.propLock.readLock().unlock();
		}
	}

}
