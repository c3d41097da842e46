/*
 * Holds string keys and resource paths for the application as static fields; the class cannot be
 * instantiated.
 */
package com.seldetia.solrbrowser.util.impl;

public class SHIApplicationConstants {

	private SHIApplicationConstants() {
		//no instance for this class
	}
	
	//--Collection and other Keys 
	public static final String SHI_GLOBAL_COLLECTION_KEY="SHI_GLOBAL_COLLECTION_KEY";
	/**
	 * SHIApplicationStateImpl uses this as the map key for the real path.
	 */
	public static final String SHI_REAL_PATH_KEY="SHI_REAL_PATH_KEY";
	public static final String SHI_CUSTOM_MYFILES_PATH_KEY="SHI_CUSTOM_MYFILES_PATH_KEY";
	

	/**
	 * These and the following path fields are not final, so any code can reassign them at runtime.
	 */
	@Deprecated
	public static String LOG_FILE_NAME="WEB-INF/web.log";
	@Deprecated
	public static String LOG_FILE_NAME_INFO="WEB-INF/info.log";
	@Deprecated
	public static String LOG_PROPERTIES_FILE_NAME="WEB-INF/log.properties";
	
	
	public static String BUNDLE_BASE="com.seldetia.resources.lang.LocalizationResources";
	
	public static String SHINATIVE_DLL_RELPATH="standard/dll/SHINativeUtil.dll";
	
	public static final String JNI_LOAD_KEY="JNI_LOAD_KEY";
}
