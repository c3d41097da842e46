/*
 * getThreadInfos writes the active thread count, then passes the map from Thread.getAllStackTraces
 * to stackMapToString. That method hands each thread to threadToString, which passes its frames on
 * to stackListToString. All of them append to one shared StringBuilder owned by the caller.
 */
package com.seldetia.solrbrowser.util.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;

import java.util.Map;

/**
 *
 * util class to perform thread-related tasks that might be useful for debug tasks
 * 
 */

public class ThreadUtil {
	private final static ISHILogger LOGGER = ShiLoggerFactory.getLogger(ThreadUtil.class);
	
	private ThreadUtil() {
		// avoid instantiation
	}
	
	/*
	 *  decorate the Thread.sleep method to catch the InterruptedException
	 */
	public static boolean sleep(long millis) {
		// Returns false when interrupted and true after a full sleep. Catching the exception
		// clears the thread's interrupt flag, so the false result is the caller's only signal.
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			LOGGER.info("sleep: InterruptedException: " + e.getMessage() + ": " + StringUtil.stack2string(e));
			return false;
		}
		
		return true;
	}
	
	public static String getThreadInfos() {
		StringBuilder infos = new StringBuilder();
		Map<Thread, StackTraceElement[]> allStackTraces;
		
		// activeCount is an estimate and may differ from the number of threads listed below.
		infos.append("\nThread.activeCount(): ").append(Thread.activeCount());
		
		try {
			allStackTraces = Thread.getAllStackTraces();
			stackMapToString(allStackTraces, infos);
		} catch (java.lang.SecurityException e) {
			LOGGER.error("error getting all stack traces", e);
			
			infos.append("\nerror getting all stack traces: " + StringUtil.stack2string(e));
			return infos.toString();
		}
		
		return infos.toString();
	}
	
	
	
	public static void stackMapToString(Map<Thread, StackTraceElement[]> stackMap, StringBuilder toAppendTo) {
		for (Map.Entry<Thread, StackTraceElement[]> cur : stackMap.entrySet()) {
			toAppendTo.append("\nthread:\t");
			
			threadToString(cur.getKey (), toAppendTo);
		}
	}
	
	/**
	 * Writes one header line for the thread, then one indented line per stack frame, taken fresh
	 * from the thread at this point.
	 */
	public static void threadToString(Thread thread, StringBuilder toAppendTo) {
		toAppendTo.append("id: ").append(thread.getId()).append("\tname: ").append(thread.getName()).append("\tstate: ").append(thread.getState());
		
		stackListToString(thread.getStackTrace(), toAppendTo);
	}
	
	public static void stackListToString(StackTraceElement[] stackList, StringBuilder toAppendTo) {
		for (StackTraceElement cur : stackList) {
			toAppendTo.append("\n\t").append(cur.toString());
		}
	}
	
	
}
