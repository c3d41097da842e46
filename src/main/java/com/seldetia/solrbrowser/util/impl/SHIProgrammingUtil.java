package com.seldetia.solrbrowser.util.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.function.Function;

public class SHIProgrammingUtil {
	
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SHIProgrammingUtil.class);
	
	private SHIProgrammingUtil(){}
	
	/**
	 * returns true if any object in aObjects is null or ""
	 * @param bCheckForEmptyStrings - only check "" if true, otherwise, only check for (or null)
	 * @param aObjects
	 * @return
	 */
	public static boolean  checkForNullOrEmpty(boolean bCheckForEmptyStrings, Object... aObjects)
	{
		// Stops at the first null, or at the first "" when asked; blank strings such as " " do not
		// count.
		for(int i = 0; i < aObjects.length; i++)
		{
			if(aObjects[i]==null)
			{
				return true;
			}
			if(bCheckForEmptyStrings && aObjects[i] instanceof String && ((String)aObjects[i]).equals(""))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * 
	 * @param aObjects
	 * @return - if first parameter is a Boolean and true, then this checks for null or empty strings. 
	 * Otherwise, it only checks for null. Call checkForNullOrEmpty(boolean bCheckForEmptyStrings, Object...
	 *  aObjects) to override the default behavior
	 */
	public static boolean  checkForNull(Object... aObjects){
    	// A leading Boolean true only switches on the empty-string check; that flag is itself one
    	// of the values checked. An empty argument list throws ArrayIndexOutOfBoundsException.
    	if(aObjects[0] instanceof Boolean && aObjects[0] != null && ((Boolean)aObjects[0]) == true){
    		return checkForNullOrEmpty(true, aObjects);
    	}
    	return checkForNullOrEmpty(false, aObjects);
    }
	
	/**
	 * A convenience method to get a String representation of the current call stack
	 * @return the current call stack
	 */
	public static String getCallStack(){
		try{
			throw new Exception("SHIProgrammingUtil.getCallStack");
		}
		catch(final Exception e){
			String callStack = StringUtil.stack2string(e);
			// Strips the first two lines only when they end in \r\n, so with \n line ends they are
			// kept.
			callStack = callStack.replaceAll("^.*\r\n.*\r\n", "");
			callStack = callStack.replaceAll("\t*at ", "");
			return callStack;
		}
	}
	
	/**
	 * @param toCheck
	 * @param toCall
	 * @param defaultValue
	 * @return defaultValue if toCheck is null, toCall.apply(toCheck) otherwise
	 */
	public static <T, V> V getIfNotNull(T toCheck, Function<T, V> toCall, V defaultValue) {
		
		if  (toCheck == null)
			return defaultValue;
		
		return toCall.apply(toCheck);
	}
	/**
	 * Attempts to close an {@link AutoCloseable} and catches/logs any exception thrown
	 * @param toClose - the object to close
	 */
	public static void close(AutoCloseable toClose) {
		if (toClose == null)
			return;
		
		try {
			toClose.close();
		}
		catch (final Exception e) {
			LOGGER.error("error closing object " + toClose);
		}
	}
	
	/**
	 * a convenience method to bypass null checks
	 * @param a
	 * @param b
	 * @param includeNull - the result when both values are null
	 * @return includeNull if a and b are both null, false
	 * 	  if only a is null, a.equals(b) otherwise
	 */
	public static boolean equals(Object a, Object b, boolean includeNull) {
		
		// equals(null, x, _) is false for non-null x; otherwise the result is a.equals(b).
		if (a == null && b == null)
			return includeNull;
		
		return a == null ? false : a.equals(b);
	}
	
	/**
	 * The object stream is not flushed or closed before toByteArray.
	 */
	public static byte[] serialize(Serializable obj) throws IOException {
		
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final ObjectOutputStream os = new ObjectOutputStream(out);
		os.writeObject(obj);
		return out.toByteArray();
	}

	/**
	 * readObject creates whatever class the bytes name that is on the classpath.
	 */
	public static Object deserialize(byte[] data) throws IOException, ClassNotFoundException {
		
		final ByteArrayInputStream in = new ByteArrayInputStream(data);
		final ObjectInputStream is = new ObjectInputStream(in);
		return is.readObject();
	}
}
