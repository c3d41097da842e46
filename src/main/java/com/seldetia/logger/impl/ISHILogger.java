package com.seldetia.logger.impl;

import com.seldetia.logger.handler.interfaces.IQueryLog;
import com.seldetia.logger.handler.statistic.interfaces.IStatLog;

import java.util.Map;

import org.apache.logging.log4j.Marker;

/**
 * Interface for the ShiLoggerImpl-Class.
 *
 */
public interface ISHILogger {

	/**
	 * Use Log4j2-object directly, in case the wrapping methods are not enough.
	 * @return Log4j2.
	 */
	public Object getLogger();
	
	/**
	 * Use Log4j2 root-object directly, in case the wrapping methods are not enough.
	 * @return Log4j2 root.
	 */
	public Object getRootLogger();
	
	/*
	 * Normal log4j2 related functions class.
	 */
	
	/**Log trace message.*/
	public void trace(String msg);
	
	/**Log trace message.*/
	public void trace(Marker marker, String msg);
	
	/**Log trace message and also it's Location (method + line-number). Useful for debugging.*/
	public void locationTrace(String msg);
	
	/**Log trace message and also it's Location (method + line-number). Useful for debugging.*/
	public void locationTrace(Marker marker, String msg);
		
	/**Log query-information.*/
	public void queryLog(Marker marker, IQueryLog queryLog);

	/**Log statistic-information.*/
	public void statLog(IStatLog log);

	/**Log debug message.*/
	public void debug(String msg);
	
	/**Log debug message.*/
	public void debug(Marker marker, String msg);
	
	/**Log info message.*/
	public void info(String msg);
	
	/**Log info message.*/
	public void info(Marker marker, String msg);
	
	/**Log warning message.*/
	public void warn(String msg);
	
	/**Log warning message.*/
	public void warn(Marker marker, String msg);
	
	/**Log error message.*/
	public void error(String msg);
	
	/**Log error message.*/
	public void error(Marker marker, String msg);
	
	/**Log error message.*/
	public void error(String msg, Throwable t);
	
	/**Log error message.*/
	public void error(Marker marker, String msg, Throwable t);
	
	/**Log fatal message.*/
	public void fatal(String msg);
	
	/**Log fatal message.*/
	public void fatal(Marker marker, String msg);
	
	/**Log fatal message.*/
	public void fatal(String msg, Throwable t);
	
	/**Log fatal message.*/
	public void fatal(Marker marker, String msg, Throwable t);
	
	/**Log AOP trace message.*/
	public void aop(String msg);

	/**Check whether trace-logging is enabled or not.*/
	public boolean isTraceEnabled();
	
	/**Check whether debug-logging is enabled or not.*/
	public boolean isDebugEnabled();
	
	/**Check whether info-logging is enabled or not.*/
	public boolean isInfoEnabled();
	
	/**Check whether warn-logging is enabled or not.*/
	public boolean isWarnEnabled();
	
	/**Check whether error-logging is enabled or not.*/
	public boolean isErrorEnabled();
	
	/**Check whether fatal-logging is enabled or not.*/
	public boolean isFatalEnabled();
	
	/**Check whether AOP-trace-logging is enabled or not.*/
	public boolean isAOPTraceEnabled();
	
	/*
	 * Time-related measurements functions.
	 */
	
	/**For getting the "time-value(start-time of the measurement)". Use together with stopTimeMeasure().*/
	public void startTimeMeasure();
	
	/**For getting the "time-value(end-time of the measurement)". Use together with startTimeMeasure().*/
	public long stopTimeMeasure();
	
	/**For getting the "time-value(end-time of the measurement)". Use together with startTimeMeasure().
	 * @param shouldAutoLog decides whether the end-result-time should be logged as LOCATION_TRACE.*/
	public long stopTimeMeasure(boolean shouldAutoLog);
	
	/**Multi-Time-Measurement: For getting the "time-value(start-time of the measurement)". Use together with stopMultiTimeMeasure().
	 * uniqueKey could be a random string that should be <b>unique</b> across the <b>loggerObj</b> and for getting the according time-value from stopMultiTimeMeasure.*/
	public void startMultiTimeMeasure(String uniqueKey);
	
	/**Multi-Time-Measurement: For getting the "time-value(end-time of the measurement)". Use together with startMultiTimeMeasure(). 
	 * uniqueKey was the respective one being used for startMultiTimeMeasure, thus used for getting it's matching time-value; <b>(for unique ones!)</b>
	 * @param uniqueKey to be used for getting the correct time start-value and for stopping the difference.*/
	public long stopMultiTimeMeasure(String uniqueKey);
	
	/**Multi-Time-Measurement: For getting the "time-value(end-time of the measurement)". Use together with startMultiTimeMeasure(). 
	 * uniqueKey was the respective one being used for startMultiTimeMeasure, thus used for getting it's matching time-value; <b>(for unique ones!)</b>
	 * @param uniqueKey to be used for getting the correct time start-value and for stopping the difference.
	 * @param shouldAutoLog decides whether the end-result-time should be logged as LOCATION_TRACE.*/
	public long stopMultiTimeMeasure(String uniqueKey, boolean shouldAutoLog);
	
	/*
	 * Memory-related measurements functions.
	 */
	
	/**For getting the "memory-value(start-memory of the measurement)". Use together with stopMemoryMeasure().*/ 
	public void startMemoryMeasure();
	
	/**For getting the "memory-value(end-memory of the measurement, in "KB")". Use together with startMemoryMeasure().*/
	public float stopMemoryMeasure();
	
	/**For getting the "memory-value(end-memory of the measurement)". Use together with startMemoryMeasure().
	 * @param unit which unit to be used - either KB or MB.*/
	public float stopMemoryMeasure(String unit);
	
	/**For getting the "memory-value(end-memory of the measurement)". Use together with startMemoryMeasure().
	 * @param unit which unit to be used - either KB or MB.
	 * @param shouldAutoLog decides whether the end-result-memory should be logged as LOCATION_TRACE.*/
	public float stopMemoryMeasure(String unit, boolean shouldAutoLog);
	
	/**Multi-Memory-Measurement: For getting the "memory-value(start-memory of the measurement)". Use together with stopMultiMemoryMeasure().
	 * uniqueKey could be a random string that should be <b>unique</b> across the <b>loggerObj</b> and for getting the according memory-value from stopMultiMemoryMeasure.*/
	public void startMultiMemoryMeasure(String uniqueKey);
	
	/**Multi-Memory-Measurement: For getting the "memory-value(end-memory of the measurement, in "KB")". Use together with startMultiMemoryMeasure(). 
	 * uniqueKey was the respective one being used for startMultiMemoryMeasure, thus used for getting it's matching memory-value. Returning value is in "KB"; <b>(for unique ones!)</b>
	 * @param uniqueKey to be used for getting the correct memory start-value and for stopping the difference.*/
	public float stopMultiMemoryMeasure(String uniqueKey);
	
	/**Multi-Memory-Measurement: For getting the "memory-value(end-memory of the measurement)". Use together with startMultiMemoryMeasure(). 
	 * uniqueKey was the respective one being used for startMultiMemoryMeasure, thus used for getting it's matching memory-value. Returning value could be according the chosen unit; <b>(for unique ones!)</b>
	 * @param uniqueKey to be used for getting the correct memory start-value and for stopping the difference.
	 * @param unit which unit to be used - either KB or MB.*/
	public float stopMultiMemoryMeasure(String uniqueKey, String unit);
	
	/**Multi-Memory-Measurement: For getting the "memory-value(end-memory of the measurement)". Use together with startMultiMemoryMeasure(). 
	 * uniqueKey was the respective one being used for startMultiMemoryMeasure, thus used for getting it's matching memory-value. Returning value could be according the chosen unit; <b>(for unique ones!)</b>
	 * @param uniqueKey to be used for getting the correct memory start-value and for stopping the difference.
	 * @param unit which unit to be used - either KB or MB.
	 * @param shouldAutoLog decides whether the end-result-memory should be logged as LOCATION_TRACE.*/
	public float stopMultiMemoryMeasure(String uniqueKey, String unit, boolean shouldAutoLog);

	/**Log query-information as CSV.*/
	public void csvQueryLog(Marker marker, Map<String, Object> queryParams,
			String... additional);

}
