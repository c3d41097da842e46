package com.seldetia.logger.impl;

import com.seldetia.logger.handler.interfaces.IQueryLog;
import com.seldetia.logger.handler.statistic.interfaces.IStatLog;
import com.seldetia.logger.util.LoggerUtil;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.Marker;

/**
 * THE SHI SpecialLogger-Class.<br>
 * Has Implemented the basic log4j interface methods, such as 'info()', 'debug()' and so on; more below.<br>
 * Has also its own special additional methods ('locationTrace') and some more because our 'ISHILogger'-interface are also implemented by the 'abstract class'.
 */
public class ShiLoggerImpl extends AShiLoggerImpl {
	
	/**
	 * Custom levels sit between DEBUG (500) and TRACE (600), so with Level.forName they are
	 * enabled when TRACE is enabled and disabled at DEBUG.
	 */
	final Level LOCATION_TRACE = Level.forName("LOCATION_TRACE", 550);
	final Level QUERY_LOG = Level.forName("QUERY_LOG", 551);
	final Level STATISTIC_LOG = Level.forName("STATISTIC_LOG", 560);
	
	/**
	 * Constructor with the log4j2 logger.
	 */
	private ShiLoggerImpl(Logger logFourJLogger){
		this.logger = logFourJLogger;
	}
	
	/**
	 * Gets an instance of the class - thus the {@link ISHILogger}.
	 * @param className the name of the log4j2 logger to be wrapped.
	 * @return a new {@link ISHILogger}.
	 */
	public static ISHILogger getInstance(String className) {
		
		// The wrapped logger is always obtained; every method below checks
		// isLoggingEnabled before touching it.
		Logger log4jLogger = LogManager.getLogger(className);
		
		return new ShiLoggerImpl(log4jLogger);
	}
	
	
	/* 
	 * Beginning of Implementations of the log4j2 log-methods.
	 */
	
	@Override
	public void trace(String msg) {
		
		// The flag is static and read on each call, so enabling logging later also takes effect
		// for loggers built while it was off.
		if(ShiLoggerFactory.isLoggingEnabled)
			logger.trace(msg);
	}

	@Override
	public void trace(Marker marker, String msg) {
		
		if(ShiLoggerFactory.isLoggingEnabled)
			logger.trace(marker, msg);
	}
	
	@Override
	public void locationTrace(String msg) {
		
		if(ShiLoggerFactory.isLoggingEnabled) {
			msg = getLocation(msg);
		
			// getLocation(msg) uses a fixed stack depth, so this call must remain directly in
			// locationTrace to report the caller's line.
			logger.log(Level.getLevel("LOCATION_TRACE"), msg);
		}
	}

	@Override
	public void locationTrace(Marker marker, String msg) {
		
		if(ShiLoggerFactory.isLoggingEnabled) {
			msg = getLocation(msg);
		
			logger.log(Level.getLevel("LOCATION_TRACE"), marker, msg);
		}
	}
	
	@Override
	public void queryLog(Marker marker, IQueryLog queryLog) {
		
		if(ShiLoggerFactory.isLoggingEnabled) {
			logger.log(Level.getLevel("QUERY_LOG"), marker, queryLog.getQueryInfo());
		}
	}
	
	@Override
	public void statLog(IStatLog log) {
		
		if(ShiLoggerFactory.isLoggingEnabled) {
			// Statistics always go out under STATISTIC_MARKER, serialized to JSON by LoggerUtil.
			logger.log(Level.getLevel(STATISTIC_LOG.name()), ShiLoggerFactory.STATISTIC_MARKER, LoggerUtil.toJSON(log));
		}
	}

	@Override
	public void debug(String msg) {
		
		if(ShiLoggerFactory.isLoggingEnabled)
			logger.debug(msg);
	}

	@Override
	public void debug(Marker marker, String msg) {
		
		if(ShiLoggerFactory.isLoggingEnabled)
			logger.debug(marker, msg);
	}
	
	@Override
	public void info(String msg) {
		
		if(ShiLoggerFactory.isLoggingEnabled)
			logger.info(msg);
	}
	
	@Override
	public void info(Marker marker, String msg) {
		
		if(ShiLoggerFactory.isLoggingEnabled)
			logger.info(marker, msg);
	}
	
	@Override
	public void warn(String msg) {
		
		if(ShiLoggerFactory.isLoggingEnabled)
			logger.warn(msg);
	}
	
	@Override
	public void warn(Marker marker, String msg) {
		
		if(ShiLoggerFactory.isLoggingEnabled)
			logger.warn(marker, msg);
	}
	
	@Override
	public void error(String msg) {
		
		if(ShiLoggerFactory.isLoggingEnabled)
			logger.error(msg);
	}
	
	@Override
	public void error(Marker marker, String msg) {
		
		if(ShiLoggerFactory.isLoggingEnabled)
			logger.error(marker, msg);
	}
	
	@Override
	public void error(String msg, Throwable t) {
		
		if(ShiLoggerFactory.isLoggingEnabled)
			logger.error(msg, t);
	}
	
	@Override
	public void error(Marker marker, String msg, Throwable t) {
		
		if(ShiLoggerFactory.isLoggingEnabled)
			logger.error(marker, msg, t);
	}
	
	@Override
	public void fatal(String msg) {
		
		if(ShiLoggerFactory.isLoggingEnabled)
			logger.fatal(msg);
	}
	
	@Override
	public void fatal(Marker marker, String msg) {
		
		if(ShiLoggerFactory.isLoggingEnabled)
			logger.fatal(marker, msg);
	}
	
	@Override
	public void fatal(String msg, Throwable t) {
		
		if(ShiLoggerFactory.isLoggingEnabled)
			logger.fatal(msg, t);
	}
	
	@Override
	public void fatal(Marker marker, String msg, Throwable t) {
		
		if(ShiLoggerFactory.isLoggingEnabled)
			logger.fatal(marker, msg, t);
	}
	
	@Override
	public void aop(String msg) {
		
		if(ShiLoggerFactory.isLoggingEnabled)
			logger.log(Level.getLevel("AOP_TRACE"), msg);
	}
	
	/*
	 * Getter-Methoden.
	 */

	@Override
	public Logger getLogger() {
		
		// Returns null whenever logging is off, even if a log4j logger was wrapped earlier.
		if(ShiLoggerFactory.isLoggingEnabled) {
			return logger;
		} else {
			return null;
		}
	}

	@Override
	public Object getRootLogger() {
		
		if(ShiLoggerFactory.isLoggingEnabled) {
			return LogManager.getRootLogger();
		} else {
			return null;
		}
	}
	
	@Override
	public boolean isDebugEnabled() {
		
		if(ShiLoggerFactory.isLoggingEnabled) {
			return logger.isDebugEnabled();
		} else {
			return false;
		}
	}
	
	@Override
	public boolean isErrorEnabled() {
		
		if(ShiLoggerFactory.isLoggingEnabled) {
			return logger.isErrorEnabled();
		} else {
			return false;
		}
	}
	
	@Override
	public boolean isFatalEnabled() {
		
		if(ShiLoggerFactory.isLoggingEnabled) {
			return logger.isFatalEnabled();
		} else {
			return false;
		}
	}
	
	@Override
	public boolean isInfoEnabled() {
		
		if(ShiLoggerFactory.isLoggingEnabled) {
			return logger.isInfoEnabled();
		} else {
			return false;
		}
	}
	
	@Override
	public boolean isTraceEnabled() {
		
		if(ShiLoggerFactory.isLoggingEnabled) {
			return logger.isTraceEnabled();
		} else {
			return false;
		}
	}
	
	@Override
	public boolean isWarnEnabled() {
		
		if(ShiLoggerFactory.isLoggingEnabled) {
			return logger.isWarnEnabled();
		} else {
			return false;
		}
	}
	
	@Override
	public boolean isAOPTraceEnabled() {
		
		if(ShiLoggerFactory.isLoggingEnabled) {
			return logger.isEnabled(Level.getLevel("AOP_TRACE"));
		} else {
			return false;
		}
	}
	
	/**
	 * Logging the message if there was a problem with the log4j logger within the project.
	 */
	public static void reportFatalError() {
		
		System.err.println("############## The log4j logger object is null. Please provide a log4j2 jar to run correctly! ##############");
	}
}
