/*
 * Keeps ITimed entries in the inherited int-keyed entries map and evicts idle ones on a background
 * thread. postConstruct reads the expiry threshold and cleaning interval from the configuration
 * and schedules CleanTask on a single-thread scheduler, and terminate stops that scheduler.
 * setConfig must therefore be called before postConstruct runs. update stamps the current time on
 * an existing entry, and get returns the entry or null when the id is absent.
 */
package com.seldetia.solrbrowser.newauth.model.authenticate.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.newauth.model.authenticate.ITimed;
import com.seldetia.solrbrowser.newauth.model.authenticate.MapStorage;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

public class TimedStorage<T> extends MapStorage<ITimed<T>> {


	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(TimedStorage.class);

	private IConfigurationServiceProvider config;
	private ScheduledExecutorService scheduler;
	
	@PostConstruct
	public void postConstruct() {
		
		long threshold = config.getIntEntry("", PropertieEntry.STORAGE_EXPIRE_THRESHOLD);
		int interval = config.getIntEntry("", PropertieEntry.STORAGE_CLEAN_INTERVAL);
		
		// The interval serves as both the initial delay and the period, in minutes. An interval of
		// 5 first cleans 5 minutes after start and then every 5 minutes, and a threshold of 30
		// becomes 1,800,000 ms.
		this.scheduler =
				Executors.newSingleThreadScheduledExecutor();

		// threshold is configured in minutes
		this.scheduler.scheduleAtFixedRate(
				new CleanTask(threshold * 60000),
				interval, interval,
				TimeUnit.MINUTES);
	}
	
	@PreDestroy
	public void terminate() {
		
		// shutdownNow interrupts a clean that is running and cancels all future runs.
		this.scheduler.shutdownNow();
	}
	
	private class CleanTask implements Runnable {

		private long threshold;
		
		private CleanTask(long threshold) {
			this.threshold = threshold;
		}
		
		public void run() {
			
			LOGGER.info("Started cleaning...");
			Iterator<Map.Entry<Integer, ITimed<T>>> entryIterator = entries.entrySet().iterator();
			while (entryIterator.hasNext()) {
				long lastActivity = entryIterator.next().getValue().getLastActivity();
				// An entry goes only when it has been idle strictly longer than the threshold; one
				// idle for exactly the threshold stays until the next run.
				if ((System.currentTimeMillis() - lastActivity) > this.threshold) {
					// Removing through the iterator rather than through the map keeps this loop's
					// own iteration valid.
					entryIterator.remove();
					LOGGER.debug("Removed " + entryIterator);
				}
			}
			
		}
	}
	
	@Override
	public void update(int id) {
		if(this.contains(id)) {
			this.entries.get(id).setLastActivity(System.currentTimeMillis());
		}
		return;
	}

	@Override
	public ITimed<T> get(int id) {
		if(this.entries.containsKey(id)) {
			return this.entries.get(id);
		}
		else {
			return null;
		}
	}

	public IConfigurationServiceProvider getConfig() {
		return config;
	}

	public void setConfig(IConfigurationServiceProvider config) {
		this.config = config;
	}
}
