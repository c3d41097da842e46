/*
 * Wraps JNI functions from the SHINativeUtil library that return folder paths and read or write
 * registry values. The static initializer loads the library through SHIDLLUtil only when os.name
 * contains "windows"; on other systems the native calls fail with UnsatisfiedLinkError. The folder
 * getters cache their first non-null result in static fields. Some of them prefer the
 * byte-returning natives, decoded as ISO-8859-1, and fall back to the String natives when the byte
 * export cannot be linked. The registry methods pass the root key as its toString.
 */
package com.seldetia.solrbrowser.util.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;

import java.nio.charset.StandardCharsets;

public class SHINativeUtil
{
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SHINativeUtil.class);
	
	public static String SHINATIVE_DLL_RELPATH = "standard/dll/SHINativeUtil.dll";

	/**
	 * Caches for the folder getters. A null result is not stored, so a failing lookup is tried
	 * again on every call.
	 */
	protected static String m_sTempDir						= null;
	protected static String m_sMyFlDir						= null;
	protected static String m_sCommonAppDataDir		= null;
	protected static String m_sAppDataDir					= null;
	protected static String m_sCommonFilesDir			= null;

	protected static String m_sDllFilePath 				= null;

	public static String DLL_PATH					= null;
	
	static {

		// This call sits outside the try, so anything thrown while building the path escapes class
		// initialization.
		final String sDll = FileUtil.makeFileName(SHIApplicationState.getInstance().getRealPath(), SHINATIVE_DLL_RELPATH);

		try {
			// The loader's boolean result is ignored; whether the library is there only shows when
			// a native call links.
			if((System.getProperty("os.name").toLowerCase().indexOf("windows") > -1))
				SHIDLLUtil.loadDLL(sDll);
		} catch (final Throwable e) {
			LOGGER.error("could not load SHINative.dll: " + sDll);
		}
	}

	private SHINativeUtil(){}

	/**
	 * Uses only the String native. Any Throwable, UnsatisfiedLinkError included, is logged and
	 * gives null.
	 */
	public static String getTempDir(){
		if(m_sTempDir!=null)return m_sTempDir;
		try{
			m_sTempDir = jniGetTempDir();
			return m_sTempDir;
		}catch(Throwable e){
			LOGGER.error("SHINativeUtil:getTempDir:Catch!");
		}
		return null;
	}

	public static String getMyFilesDir(){
		if(m_sMyFlDir!=null)return m_sMyFlDir;
		try{
			// An UnsatisfiedLinkError means the byte export is missing, so the String native is
			// tried instead. A failure there reaches the outer catch and gives null.
			try{
				m_sMyFlDir = getBytesAsString(jniGetMyFilesDirAsBytes());
			}catch(UnsatisfiedLinkError e){
				m_sMyFlDir = jniGetMyFilesDir();
			}
			return m_sMyFlDir;
		}catch(Throwable e){
			LOGGER.error("SHINativeUtil:getMyFilesDir:Catch!");
		}
		return null;
	}

	public static String getCommonAppDataDir(){
		if(m_sCommonAppDataDir!=null)return m_sCommonAppDataDir;
		try{
			try{
				m_sCommonAppDataDir = getBytesAsString(jniGetCommonAppDataDirAsBytes());
			}catch(UnsatisfiedLinkError e){
				m_sCommonAppDataDir = jniGetCommonAppDataDir();
			}
			return m_sCommonAppDataDir;
		}catch(Throwable e){
			LOGGER.error("SHINativeUtil:getCommonAppDataDir: " + e.getMessage() );
		}
		return null;
	}

	/**
	 * Reads the APPDATA environment variable directly, with no native code and no caching; gives
	 * null when the variable is unset.
	 */
	public static String getAppDataDir(){
		return System.getenv("APPDATA");
	}
	
	public static String getCommonFilesDir(){
		
		if(m_sCommonFilesDir!=null)
			return m_sCommonFilesDir;
		
		// When the String fallback also fails, its error is logged and null is returned.
		try{
			m_sCommonFilesDir = getBytesAsString(jniGetCommonFilesDirAsBytes());
			return m_sCommonFilesDir;
		}catch(UnsatisfiedLinkError e){
			try{
				m_sCommonFilesDir = jniGetCommonFilesDir();
				return m_sCommonFilesDir;
			}catch(Throwable e2){
				LOGGER.error("SHINativeUtil:getCommonFilesDir: " + e2.getMessage() );
			}
		}catch(Throwable e){
			LOGGER.error("SHINativeUtil:getCommonFilesDir: " + e.getMessage() );
		}
		return null;
	}
	
	/**
	 * Only an UnsatisfiedLinkError from the byte call leads to the String call. Failures of that
	 * call, and any other error, reach the caller.
	 */
	public static String getRegString(RegRootKey rootKey, String keyPath, String keyName) {

		try {
			return getBytesAsString(jniGetRegStringAsBytes(rootKey.toString(), keyPath, keyName));
		}catch(UnsatisfiedLinkError e) {
			return jniGetRegString(rootKey.toString(), keyPath, keyName);
		}
	}
	
	/**
	 * This method and the two write methods below have no catch, so link errors reach the caller.
	 */
	public static int getRegInt(RegRootKey rootKey, String keyPath, String keyName) {

		return jniGetRegInt(rootKey.toString(), keyPath, keyName);
	}
	
	public static boolean writeRegString(RegRootKey rootKey, String keyPath, String keyName, String value) {

		return jniWriteRegString(rootKey.toString(), keyPath, keyName, value);
	}
	
	public static boolean writeRegInt(RegRootKey rootKey, String keyPath, String keyName, int value) {

		return jniWriteRegInt(rootKey.toString(), keyPath, keyName, value);
	}
	
	/**
	 * ISO-8859-1 maps each byte to the char of the same value, 0 to 255, so no byte is lost or
	 * rejected; null stays null.
	 */
	private static String getBytesAsString(byte[] bytes) {
		
		if (bytes == null)
			return null;
		
		return new String(bytes, StandardCharsets.ISO_8859_1);
	}

	/**
	 * Each native is bound by JNI naming to a function exported from the loaded library; a call
	 * throws UnsatisfiedLinkError when its function is not present.
	 */
	private static native String jniGetTempDir();
	private static native byte[] jniGetTempDirAsBytes();
	
	
	private static native String jniGetMyFilesDir();
	private static native byte[] jniGetMyFilesDirAsBytes();
	
	private static native String jniGetCommonAppDataDir();
	private static native byte[] jniGetCommonAppDataDirAsBytes();
	
	private static native String jniGetAppDataDir();
	private static native byte[] jniGetAppDataDirAsBytes();
	
	private static native String jniGetCommonFilesDir();
	private static native byte[] jniGetCommonFilesDirAsBytes();
	
	private static native String jniGetRegString(String rootKey, String keyPath, String keyName);
	private static native byte[] jniGetRegStringAsBytes(String rootKey, String keyPath, String keyName);
	
	private static native int jniGetRegInt(String rootKey, String keyPath, String keyName);
	
	private static native boolean jniWriteRegString(String rootKey, String keyPath, String keyName, String value);
	
	private static native boolean jniWriteRegInt(String rootKey, String keyPath, String keyName, int value);
}
