package com.seldetia.logger.impl;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.MarkerManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.Configurator;

/**
 * Public class, to use the logging framework; for getting the own {@link ISHILogger} or for updating the logger configurations.
 *
 */
public class ShiLoggerFactory {
	
	/**Boolean to globally turn off or on the whole logging-framework - by default to set <code>On</code>.*/
	public static boolean isLoggingEnabled = true;
	
	/**Boolean to globally turn off or on the whole performance/memory-measurement-framework - by default to set <code>Off</code>.*/
	public static boolean isPerfMemEnabled = false;
	
	/**TRACING-marker, parent of the PERFORMANCE- and MEMORY-marker.*/
	public static Marker TRACING_MARKER = null;
	/**PERFORMANCE-marker for logging the results of the measurements - time.*/
	public static Marker PERFORMANCE_MARKER = null;
	/**MEMORY-marker for logging the results of the measurements - memory.*/
	public static Marker MEMORY_MARKER = null;
	/**QUERY-marker for logging the results/information of queries.*/
	public static Marker QUERY_MARKER = null;
	/**STATISTIC-marker for logging the results/information of statistics.*/
	public static Marker STATISTIC_MARKER = null;
	
	private static ConcurrentHashMap<String, ISHILogger> loggerMap = new ConcurrentHashMap<String, ISHILogger>();
	
	/*
	 * Reads the log4j2.xml and determines whether the loggging should be turned on or off and then also creates the markers.
	 */
	static{
		
		try {
			//Determine if the framework is turned on or off:
			// -set static boolean isLoggingEnabled;
			readLog4j2XMLProperties();
			
			//Create Markers...
			TRACING_MARKER = MarkerManager.getMarker("TRACING");
			// PERFORMANCE and MEMORY take TRACING as parent, so a filter on TRACING also matches
			// both.
			PERFORMANCE_MARKER = MarkerManager.getMarker("PERFORMANCE").setParents(TRACING_MARKER);
			MEMORY_MARKER = MarkerManager.getMarker("MEMORY").setParents(TRACING_MARKER);
			QUERY_MARKER = MarkerManager.getMarker("QUERY");
			STATISTIC_MARKER = MarkerManager.getMarker("STATISTIC");
			
		} catch (NoClassDefFoundError e) {
			// Without log4j on the classpath the class still loads, but logging is switched off
			// and every logger wraps a null log4j logger.
			System.out.println("NoClassDefFoundError");
			isLoggingEnabled = false;
			ShiLoggerImpl.reportFatalError();
		} catch (Exception e) {
			System.out.println("Exception");
			isLoggingEnabled = false;
			ShiLoggerImpl.reportFatalError();
		}
	}
	
	private ShiLoggerFactory() {}
	
	/**Gets the {@link ISHILogger}.
	 * @param clazz the class to be used.
	 */
	public static ISHILogger getLogger(Class<?> clazz){
		return getLogger(clazz.getName());
	}
	
	/**Gets the {@link ISHILogger}.
	 * @param className the classname to be used.
	 */
	public static ISHILogger getLogger(String className) {
		
		ISHILogger logger = loggerMap.get(className);
		
		// Check-then-put is not atomic: two threads can each create a logger for the same name,
		// and the later put wins.
		if(logger == null) {
			ISHILogger shiLogger = ShiLoggerImpl.getInstance(className);
			loggerMap.put(className, shiLogger);
			return shiLogger;
		} else {
			return logger;
		}
	}
	
	/*
	 * Determines whether to turn on or off the whole logger-framework.
	 */
	private static void readLog4j2XMLProperties() {
		
		String enabled = "";
		
		// get config-object.
		
		LoggerContext ctx = null;
		Configuration config = null;
		
		if (System.getProperty("log4j.configurationFile") != null) {

			// log4j.configurationFile takes precedence over log4j2.configurationFile; with neither
			// set, the existing context is reused.
			ctx = Configurator.initialize("com", null, System.getProperty("log4j.configurationFile"));
			System.out.println("Path:" +System.getProperty("log4j.configurationFile"));
				
		} else if (System.getProperty("log4j2.configurationFile") != null) {
			
			ctx = Configurator.initialize("com", null, System.getProperty("log4j2.configurationFile"));
			System.out.println("Path:" +System.getProperty("log4j2.configurationFile"));
				
		} else {
			ctx = (LoggerContext) LogManager.getContext(false);
		}
		
		config = ctx.getConfiguration();
		
		/*
		 * Set the boolean according the xml
		 */
		
		//Get the loggerEnabled boolean 
		enabled = config.getStrSubstitutor().getVariableResolver().lookup("loggingEnabled");
		// A missing or empty loggingEnabled variable turns logging off; any value other than
		// "true", ignoring case, also means off.
		if(enabled != null && !enabled.isEmpty()) {
			isLoggingEnabled = Boolean.valueOf(enabled);
		}else {
			isLoggingEnabled = false;
		}
		
		//get the perf_mem_Enabled boolean
		if(isLoggingEnabled) {
			
			// perf_mem_Enabled is read only while logging is on; otherwise isPerfMemEnabled keeps
			// its previous value, false by default.
			String perfMemEenabled = config.getStrSubstitutor().getVariableResolver().lookup("perf_mem_Enabled");
			if(perfMemEenabled != null && !perfMemEenabled.isEmpty()) {
				isPerfMemEnabled = Boolean.valueOf(perfMemEenabled);
			}else {
				isPerfMemEnabled = false;
			}
		}
	}
}
