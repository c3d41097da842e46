/*
 * Hands out one IDataAccess object per type string from a static singleton, creating it on first
 * request from a compatible provider. By default there is one LegacyDataAccessFactory provider per
 * DataAccessTypes constant, and setDataAccessProviders swaps the list and then eagerly builds
 * objects through warmup. Lookups via the enum use its constant name, such as "EDIT_CDP", as the
 * key, not the lowercase getName value.
 */
package com.seldetia.solrbrowser.dataaccess.helper;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.dataaccess.IDataAccess;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Collectors;

/**
 * Creates DataAccess-Objects
 * 
 */
public class DataAccessFactory {
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(DataAccessFactory.class);

	private static final DataAccessFactory factorySingleton = new DataAccessFactory();

	private List<IDataAccessProvider<? extends IDataAccess>> dataAccessProviders = List.of(DataAccessTypes.values()).stream().map(type -> new LegacyDataAccessFactory(type)).collect(Collectors.toList());

	/**
	 * Cache keyed by the type string as passed in, so "EDIT_CDP" and "edit_cdp" are separate
	 * entries.
	 */
	private Map<String, IDataAccess> dataAccessObjects = new HashMap<>();

	public static IDataAccess getDataAccessObject(DataAccessTypes type) {
		return factorySingleton.getDataAccess(type);
	}
	public static IDataAccess getDataAccessObject(String type) {
		return factorySingleton.getDataAccess(type);
	}
	private IDataAccess getDataAccess(String type) {
		try {			
			return retrieveDataAccess(type);
		} catch(NoSuchElementException e) {
			LOGGER.error(
			MessageFormat.format(
					"Missing a IDataAccessProvider for type {0}." + "\n" +
					"Please provide one via dependency injection to DataAccessFactory." + "\n" +
					"" + "\n" +
					"For JSF:" + "\n" +
					"Please pay attention to the stacktrace." + "\n" + 
					"If this call happened outside JSFs main-thread and you are using implicit DataAccessProviders (LegacyDataAccessFactory)" + "\n" +
					"you need to call DataAccessFactory.warmup before your secondary thread is started (e.g. before collection.parallelStream)" + "\n"
					, type)
			, e);
		}
		
		// Reached only when no provider accepts the type; the error is logged and callers get
		// null.
		return null;
	}
	private IDataAccess retrieveDataAccess(String type) throws NoSuchElementException {
		// computeIfAbsent stores nothing when orElseThrow throws NoSuchElementException, so an
		// unsupported type is searched again on each call rather than cached as missing.
		return dataAccessObjects.computeIfAbsent(
			type, 
			typeToCompute -> 
			dataAccessProviders.stream()
				.filter(provider -> provider.isCompatible(type))
				.findAny()
				.map( provider -> provider.get())
				.orElseThrow()
			);
	}

	public static void warmup() {
		for(DataAccessTypes type : DataAccessTypes.values()) {
			try {			
				factorySingleton.retrieveDataAccess(type.name());
			} catch(NoSuchElementException e) {
				LOGGER.debug(
					MessageFormat.format(
						"DataAccess-Warmup found no provider for type {0}." + "\n" + 
						"If your application uses this type, you should add a provider via dependency injection." + "\n"					
						, type));
			}
		}
	}

	private IDataAccess getDataAccess(DataAccessTypes type) {
		return getDataAccess(type.name());
	}
	public void setDataAccessProviders(List<IDataAccessProvider<? extends IDataAccess>> dataAccessProviders) {
		// Writes to the singleton whatever instance this is called on. Objects already cached stay
		// in place because computeIfAbsent only fills absent keys; warmup then builds entries for
		// types the new providers support.
		factorySingleton.dataAccessProviders = dataAccessProviders;
		warmup();
	}
	public List<IDataAccessProvider<? extends IDataAccess>> getDataAccessProviders() {
		return factorySingleton.dataAccessProviders;
	}
	
	
	
}
