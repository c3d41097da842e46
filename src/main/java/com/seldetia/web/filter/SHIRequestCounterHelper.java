package com.seldetia.web.filter;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 
 * The nr of requests is counted since this class was loaded in a JVM.
 * It is shared between different classloaders, only if implemented in system class paths (e.g. rt.jar).
 *
 */
public class SHIRequestCounterHelper {
	/**
	 * Starts at zero when the class is loaded and is never reset here, so it counts all requests
	 * since load in this JVM.
	 */
	public static AtomicInteger requestCounter = new AtomicInteger(0);	
}
