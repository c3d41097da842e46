package com.seldetia.webondisc;

import java.util.ConcurrentModificationException;
import java.util.concurrent.atomic.AtomicInteger;

public class SHIWebOnDiscCounter {

	public static int __iSessionCount = 0;
	public static AtomicInteger __atomicSessionCount = new AtomicInteger(0);
	
	
	/**
	 * Increase the session count
	 * 
	 * @return 
	 * The global counter of all current sessions (all webapps) in this JVM.
	 * Then i use the public static variable to create a file when no client session is alive anymore (in these webapps where this class is located).
	 */
	public static synchronized int onsessioncreated() {
		// Synchronized on this class, so the plain int increment loses no update.
		try {__iSessionCount++;}
		catch (ConcurrentModificationException e) {
			//do nothing	
		}
		return __atomicSessionCount.incrementAndGet();
	}

	/**
	 * Decrease the session count
	 * 
	 * @return 
	 * The global counter of all current sessions (all webapps) in this JVM.
	I use the public static variable to create a file when no client session is alive anymore (in these webapps where this class is located).
	 */
	public static synchronized int onsessiondestroyed() {
		try {__iSessionCount--;}
		catch (ConcurrentModificationException e) {
			//do nothing	
		}		
		return  __atomicSessionCount.decrementAndGet();
	}
		
	
}
