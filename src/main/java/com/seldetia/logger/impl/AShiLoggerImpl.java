package com.seldetia.logger.impl;

import com.seldetia.logger.handler.impl.CsvQueryLogImpl;
import com.seldetia.logger.handler.interfaces.IQueryLog;
import com.seldetia.logger.util.MemoryUtil;
import com.seldetia.logger.util.PerformanceUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.Marker;

/**
 * Abstract class.<br>
 * Provides own methods that aren't supported by log4j. Is implemented only by ShiLoggerImpl.
 *
 */
public abstract class AShiLoggerImpl implements ISHILogger {

	/**
	 * Log4j 2 logger-object.
	 */
	protected Logger logger;

	/**
	 * Used for the start-time (Nano-seconds) of the simple TimeValue-Measurement.
	 */
	private long timeValue = -1;

	/**
	 * Used for the start-memory of the simple MemoryValue-Measurement.
	 */
	private long memValue = -1;

	/**
	 * Used for mapping the unique-keys and their values (start-time or memory); in order to support 'MULTI Time- and Memory-Measurement'.
	 */
	private HashMap<String, Long> timeMemMap = new HashMap<String, Long>(); 

	@Override
	public void startTimeMeasure() {

		// Start values are taken only while measuring is switched on; otherwise the field keeps -1
		// and the matching stop call returns -1.
		if(ShiLoggerFactory.isPerfMemEnabled) {
			timeValue =  System.nanoTime();
		}
	}

	@Override
	public long stopTimeMeasure() {
		return stopTimeMeasure(false);
	}

	@Override
	public long stopTimeMeasure(boolean shouldAutoLog) {

		if(ShiLoggerFactory.isPerfMemEnabled) {
			long stopTime =  System.nanoTime();

			// -1 marks "no running measurement", so calling stop twice, or stop without start,
			// returns -1 instead of a bogus difference.
			if(timeValue == -1) {

				if(shouldAutoLog && isTraceEnabled()) {
					this.trace(ShiLoggerFactory.PERFORMANCE_MARKER, "Error for time-measurement in class "+this.logger.getName()+"start-time was -1");
				}

				return -1;
			}

			long diff = stopTime - timeValue;

			if(isTraceEnabled() && shouldAutoLog) {
				autoLocationTrace(ShiLoggerFactory.PERFORMANCE_MARKER,"Execution-time is "+PerformanceUtil.getTimeInProperForm(diff));
			}

			// Resetting to -1 makes each start pair with exactly one stop; a second start before a
			// stop simply overwrites the start time.
			timeValue = -1;

			return diff;

		} else {
			return -1;
		}
	}

	@Override
	public void startMultiTimeMeasure(String uniqueKey) {

		if(ShiLoggerFactory.isPerfMemEnabled) {
			// Time and memory starts share one map, so reusing a key for both kinds overwrites the
			// earlier start value.
			timeMemMap.put(uniqueKey, System.nanoTime());
		}
	}

	@Override
	public long stopMultiTimeMeasure(String uniqueKey) {
		return stopMultiTimeMeasure(uniqueKey, false);
	}

	@Override
	public long stopMultiTimeMeasure(String uniqueKey, boolean shouldAutoLog) {

		if(ShiLoggerFactory.isPerfMemEnabled) {
			long stopTime =  System.nanoTime();

			// An unknown key, a key already stopped, or a null key with no entry all return -1.
			if(timeMemMap.get(uniqueKey) == null) {

				if(shouldAutoLog &&  isTraceEnabled()) {
					this.trace(ShiLoggerFactory.PERFORMANCE_MARKER, "Error for time-measurement in class "+this.logger.getName()+"start-time was null");
				}

				return -1;
			}

			long diff = stopTime - timeMemMap.get(uniqueKey).longValue();

			if(isTraceEnabled() && shouldAutoLog) {
				autoLocationTrace(ShiLoggerFactory.PERFORMANCE_MARKER,"Execution-time is "+PerformanceUtil.getTimeInProperForm(diff));
			}

			// The key is removed after use, so a second stop on the same key returns -1.
			timeMemMap.remove(uniqueKey);

			return diff;

		} else {
			return -1;
		}
	}

	@Override
	public void startMemoryMeasure() {

		if(ShiLoggerFactory.isPerfMemEnabled) {
			memValue = MemoryUtil.getUsedMemory();
		}
	}

	@Override
	public float stopMemoryMeasure() {
		return stopMemoryMeasure("KB", false);
	}
	
	@Override
	public float stopMemoryMeasure(String unit) {
		return stopMemoryMeasure(unit, false);
	}

	@Override
	public float stopMemoryMeasure(String unit, boolean shouldAutoLog) {

		if(ShiLoggerFactory.isPerfMemEnabled) {
			long endMem = MemoryUtil.getUsedMemory();

			if(memValue == -1) {

				if(shouldAutoLog && isTraceEnabled()) {
					this.trace(ShiLoggerFactory.MEMORY_MARKER, "Error for memory-measurement in class "+this.logger.getName()+"start-memory was -1");
				}

				return -1f;
			}

			long differ = endMem - memValue;

			if(isTraceEnabled() && shouldAutoLog) {
				autoLocationTrace(ShiLoggerFactory.MEMORY_MARKER,"Memory-consumption is "+MemoryUtil.getConsumption(differ, unit));
			}

			memValue = -1;

			// The unit check ignores case; any unit other than "mb" falls back to KB. Decimal
			// divisors are used: 2,500,000 bytes gives 2.5 MB or 2500 KB. A null unit throws here.
			if(unit.toLowerCase().equals("mb")) {
				// A negative result is possible when memory was freed between start and stop.
				return differ/1000000f;
			} else {
				return differ/1000f;
			}
			
		} else {
			return -1f;
		}

	}

	@Override
	public void startMultiMemoryMeasure(String uniqueKey) {

		if(ShiLoggerFactory.isPerfMemEnabled) {
			timeMemMap.put(uniqueKey, MemoryUtil.getUsedMemory());
		}
	}

	@Override
	public float stopMultiMemoryMeasure(String uniqueKey) {
		return stopMultiMemoryMeasure(uniqueKey, "KB", false);
	}
	
	@Override
	public float stopMultiMemoryMeasure(String uniqueKey, String unit) {
		return stopMultiMemoryMeasure(uniqueKey, unit, false);
	}

	@Override
	public float stopMultiMemoryMeasure(String uniqueKey, String unit, boolean shouldAutoLog) {

		if(ShiLoggerFactory.isPerfMemEnabled) {
			long endMem = MemoryUtil.getUsedMemory();

			if(timeMemMap.get(uniqueKey) == null) {

				if(shouldAutoLog && isTraceEnabled()) {
					this.trace(ShiLoggerFactory.MEMORY_MARKER, "Error for memory-measurement in class "+this.logger.getName()+"start-memory was null");
				}

				return -1f;
			}

			// Reads the value stored by startMultiMemoryMeasure; a key started with
			// startMultiTimeMeasure would give a nanoTime value here.
			long differ = endMem - timeMemMap.get(uniqueKey).longValue();

			if(isTraceEnabled() && shouldAutoLog) {
				autoLocationTrace(ShiLoggerFactory.MEMORY_MARKER,"Memory-consumption is "+MemoryUtil.getConsumption(differ, unit));
			}

			timeMemMap.remove(uniqueKey);

			if(unit.toLowerCase().equals("mb")) {
				return differ/1000000f;
			} else {
				return differ/1000f;
			}
			
		} else {
			return -1f;
		}
	}

	/*
	 * Helper-methods 
	 */

	/**
	 * Gets the current location (method + line-number) and inserts it to the given message.
	 * @param msg the message to be logged.
	 */
	public String getLocation(String msg) {
		// Index 4 skips getStackTrace, this two-argument getLocation, this method and
		// locationTrace, so it names the method that called locationTrace.
		return getLocation(msg, 4);
	}

	@Override
	public void csvQueryLog(Marker marker, Map<String, Object> queryParams, String... additional) {

		if(ShiLoggerFactory.isPerfMemEnabled) {
			IQueryLog queryLog = new CsvQueryLogImpl(queryParams, additional);

			this.queryLog(marker, queryLog);
		}
	}

	/**
	 * Gets the current location (method + line-number) and inserts it to the given message.
	 * @param msg the message to be logged.
	 * @param stackPosition index of the stack-element whose method and line-number are used.
	 */
	private String getLocation(String msg, int stackPosition) {

		StackTraceElement[] wholeStack = Thread.currentThread().getStackTrace();

		try{
			StringBuffer buffer = new StringBuffer();

			// A stack shorter than stackPosition throws here; the catch then keeps the message and
			// adds an error prefix.
			int lineNumber = wholeStack[stackPosition].getLineNumber();
			String methodName = wholeStack[stackPosition].getMethodName();

			buffer.append("[Method: ");
			buffer.append(methodName);
			buffer.append("(...), Line: ");
			buffer.append(lineNumber);
			buffer.append("] - ");
			buffer.append(msg);

			msg = buffer.toString();

		}catch(Exception e) {
			msg = "[Error getting location infos] " + msg;
		}

		return msg;
	}

	/**
	 * Log location and other additional information.
	 * @param marker the marker of the logger.
	 * @param msg the message to be logged.
	 */
	private void autoLocationTrace(Marker marker, String msg) {
		
		// The LOCATION_TRACE level is looked up by name; it is registered when ShiLoggerImpl is
		// loaded.
		if(logger.isEnabled(Level.getLevel("LOCATION_TRACE"))) {
			// Stack-position 4 points to the caller of the stop-measure method.
			msg = getLocation(msg, 4);

			logger.log(Level.getLevel("LOCATION_TRACE"), marker, msg);
		}
	}
}
