/*
 * Builds one autosuggest query by letting each configured plugin enhance it in list order, runs it
 * once through the search controller without saving, then merges every plugin's process map into
 * one result. All plugins share the same query object and the same results, so a later plugin's
 * settings or keys override an earlier one's. An optional formatter runs after merging and takes
 * no arguments. Timings for enhancing and processing, and the Solr QTime, are printed to standard
 * error.
 */
package com.seldetia.solrbrowser.control.autosuggest.advanced.impl;

import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.autosuggest.advanced.IAdvancedAutosuggestController;
import com.seldetia.solrbrowser.control.autosuggest.advanced.IAdvancedAutosuggestFormatter;
import com.seldetia.solrbrowser.control.autosuggest.advanced.IAdvancedAutosuggestPlugin;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AdvancedAutosuggestControllerImpl extends Controller implements IAdvancedAutosuggestController {
	
	/**
	 * Seconds addConcurrentQuery waits for the background search before it stops waiting.
	 */
	private static final int ADVANCED_AUTOSUGGEST_THREAD_TIMEOUT = 1; // sec
	
	/**
	 * Plugins run in list order for both enhance and process; setPlugins replaces the whole list.
	 */
	List<IAdvancedAutosuggestPlugin> plugins = new ArrayList<IAdvancedAutosuggestPlugin>();
	
	List<IAdvancedAutosuggestPlugin> concurrentPlugins = new ArrayList<IAdvancedAutosuggestPlugin>();

	/**
	 * May be null, in which case getSuggestions skips formatting.
	 */
	IAdvancedAutosuggestFormatter formatter;

	/**
	 * The query starts empty and takes its settings only from the plugins. Example: if plugin A
	 * returns key x=1 and plugin B returns x=2, the result holds x=2.
	 */
	@Override
	public Map<String,Object> getSuggestions(String parameter, String autosuggestPrefix) {
		
		SHIQuery autosuggestQuery = new SHIQuery();
		
		long enhanceStart = System.currentTimeMillis();
		
		for (IAdvancedAutosuggestPlugin currentPlugin : plugins) {
			currentPlugin.enhance(autosuggestQuery);
		}
		
		System.err.println("took " + (System.currentTimeMillis() - enhanceStart) + " ms for enhancing");
		
		// One search serves all plugins, and it runs only after every plugin has enhanced the
		// query.
		SHIQueryResults results = this.getSearchController().searchWithoutSave(autosuggestQuery);
		
		System.err.println("QTime: " + results.getQTime());
		
		Map<String,Object> mapResults = new HashMap<String, Object>();
		
		long processStart = System.currentTimeMillis();
		
		// Same order as enhance; on a duplicate key putAll keeps the later plugin's entry.
		for (IAdvancedAutosuggestPlugin currentPlugin : plugins) {
			mapResults.putAll(currentPlugin.process(results));
		}

		System.err.println("took " + (System.currentTimeMillis() - processStart) + "ms for processing");
		
		if (formatter != null) {
			formatter.format();
		}
		
		return mapResults;
	}


	public List<IAdvancedAutosuggestPlugin> getPlugins() {
		return plugins;
	}


	public void setPlugins(List<IAdvancedAutosuggestPlugin> plugins) {
		this.plugins = plugins;
	}


	public IAdvancedAutosuggestFormatter getFormatter() {
		return formatter;
	}


	public void setFormatter(IAdvancedAutosuggestFormatter formatter) {
		this.formatter = formatter;
	}

	private String getInputTerm() {
		return getParam("search");
	}
	
	/**
	 * Submits a row-less search to a two-thread pool and waits at most
	 * ADVANCED_AUTOSUGGEST_THREAD_TIMEOUT seconds; interruption, failure and timeout are all
	 * caught, and shutdownNow then interrupts anything still running.
	 */
	private List<String> addConcurrentQuery() {
			
			ExecutorService exService = Executors.newFixedThreadPool(2);
			Future<SHIQueryResults> future = exService.submit(this.new AdvancedAutosuggestThread());
			
			List<String> results = new ArrayList<String>();
			
			try {
				future.get(ADVANCED_AUTOSUGGEST_THREAD_TIMEOUT, TimeUnit.SECONDS);
			} 
			catch (InterruptedException | ExecutionException | TimeoutException e) {
			}
			
			exService.shutdownNow();
			
			return results;
	}

	/**
	 * Callable run on the pool: a fresh query with zero rows, searched through the outer
	 * controller's search controller.
	 */
	private class AdvancedAutosuggestThread implements Callable<SHIQueryResults> {
		@Override
		public SHIQueryResults call() {
			SHIQuery autosuggestQuery = new SHIQuery();
			autosuggestQuery.setRows(0);

			return AdvancedAutosuggestControllerImpl.this.getSearchController().searchWithoutSave(
					autosuggestQuery);
		}
	}

}
