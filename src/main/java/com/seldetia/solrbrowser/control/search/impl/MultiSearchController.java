package com.seldetia.solrbrowser.control.search.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.search.ISearchController;
import com.seldetia.solrbrowser.control.statlog.IStatisticLogger;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessFactory;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.util.impl.ValueRef;

import java.util.Map;
import java.util.function.Predicate;

import org.apache.commons.lang3.SerializationUtils;

/**
 * SearchController that calls the configured ISearchControllers
 * 
 */

public class MultiSearchController extends ASearchController {

	
	
	// logger
	private final static ISHILogger LOGGER = ShiLoggerFactory
			.getLogger(MultiSearchController.class);

	// variables to identify the default value and the savestart
	private static final String DEFAULT_NAME = "default";
	private static final String RESTORE_SEARCH = "search*";
	
	// List for all SearchControllers we use
	private Map<String, ISearchController> searchControllers = null;

	// statistic logger
	private IStatisticLogger statLogger = null;


	@Override
	protected SHIQueryResults search(final SHIQuery query,
			final boolean shouldSave, final Map<String, Object> config) {
		SHIQueryResults result = null;
		
		// The map must contain an entry named "default"; without it the non-saving path returns
		// null.
		ISearchController defaultSearch = this.searchControllers.get(DEFAULT_NAME);
		if (defaultSearch == null) {
			LOGGER.error("got no default search controller");
		}

		if (!shouldSave) {
			if (defaultSearch == null) {
				return null;
			}
			// Without saving, only the default controller runs and the other controllers are never
			// queried.
			return defaultSearch.searchWithoutSave(query, config);
		}
		
		// mutable holder so the lambda can hand back the processed default query
		final ValueRef<SHIQuery> processedDefaultQuery = new ValueRef<>(query);
		
		// warm up the data access layer
		DataAccessFactory.warmup();
		
		// Every entry that passes the filter runs on its own deep copy of the query, so the
		// controllers never share or alter one query instance.
		this.searchControllers
		.entrySet()
		.parallelStream()
		.filter(this.getAdditionalSearchFilter())
		.forEach((currentSearch) -> {
			final SHIQuery copyOfQuery = SerializationUtils.clone(query);
			final ISearchController currentController = currentSearch.getValue();
			final String name = currentSearch.getKey();
			
			LOGGER.info("searching with searchController '" + name
					+ "' (" + currentController.getClass().getName() + ")");
			final SHIQueryResults currentResult = currentController.searchWithoutSave(copyOfQuery,
					config);
			this.getModelFacade().setCurrentResponse(name,
					currentResult);

			// Only the copy handled by the "default" controller is kept, so the statistics logging
			// and the saved response below see the query as that controller processed it.
			if (DEFAULT_NAME.equals(
					currentSearch.getKey())) {
				processedDefaultQuery.setValue(copyOfQuery);
			}
		});
		
		// logging           (use the 'processed' query instance)
		if (this.getStatLogger() != null) {
			this.getStatLogger().logHitlist(processedDefaultQuery.getValue());
		}

		// get default
		result = this.getModelFacade().getCurrentResponse(DEFAULT_NAME);

		// put default
		this.getModelFacade().setCurrentResponse(processedDefaultQuery.getValue(), result);		
		// The "default" name slot is cleared once its result has been moved under the processed
		// query.
		this.getModelFacade().setCurrentResponse(DEFAULT_NAME, null);

		// Return SHIQueryResults for the default controller
		return result;
	}

	
	/**
	 * When paging (start parameter greater than 0) only the default controller is queried,
	 * otherwise all controllers are.
	 */
	private Predicate<Map.Entry<String, ISearchController>> getAdditionalSearchFilter() {
		// The "start" parameter is read for every entry; a non-numeric value throws
		// NumberFormatException from inside the stream.
		return (entry) -> {
			if (this.getParam("start") != null
					&& Integer.parseInt(this.getParam("start")) > 0) {
				if (DEFAULT_NAME
						.equals(entry.getKey())) {
					return true;
				}
				return false;
			}

			return true;
		};
	}
	
	public void setSearchControllers(
			final Map<String, ISearchController> searchControllers) {
		this.searchControllers = searchControllers;
	}

	public IStatisticLogger getStatLogger() {
		return statLogger;
	}

	public void setStatLogger(IStatisticLogger statLogger) {
		this.statLogger = statLogger;
	}
	
}
