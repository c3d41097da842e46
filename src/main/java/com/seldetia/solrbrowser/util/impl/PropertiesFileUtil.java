/*
 * Reads and writes single keys of a java.util.Properties file on disk. getProperty loads the whole
 * file through loadProperties and looks the key up; setProperty loads any existing file, changes
 * one key and rewrites the whole file through saveProperties, so other keys are kept. Load and
 * save failures are logged and reported as null, false or empty properties rather than thrown.
 */
package com.seldetia.solrbrowser.util.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class PropertiesFileUtil {
	private static final ISHILogger LOGGER=ShiLoggerFactory.getLogger(PropertiesFileUtil.class);
	
	public static String getProperty(String file, String propertyName, String defaultValue) {
		if (SHIProgrammingUtil.checkForNullOrEmpty(true, file, propertyName)) {
			LOGGER.error("emtpy file and/or propertyname; file: " + file+"; propertyName: "+propertyName);
			return null;
		}
		// A missing or unreadable file gives empty properties here, so the lookup falls back to
		// defaultValue.
		Properties prop = loadProperties(file);
		return prop.getProperty(propertyName, defaultValue);
	}
	
	public static boolean setProperty(String file, String propertyName, String propertyValue) {
		if (SHIProgrammingUtil.checkForNullOrEmpty(true, file, propertyName)) {
			LOGGER.error("emtpy file and/or propertyname; file: " + file+"; propertyName: "+propertyName);
			return false;
		} 
		Properties prop = new Properties();
		try {
			// Only an existing file is read; otherwise the set starts empty and the file is
			// written fresh on save.
			if (new File(file).exists()) {
				try (FileInputStream in=new FileInputStream(file)) {
					prop.load(in);
				}
			}
		} catch(IOException|SecurityException exc) {
			LOGGER.error("exception while loading properties: "+file, exc);
			return false;
		}
		propertyValue=StringUtil.getStringInstance(propertyValue);
		prop.setProperty(propertyName, propertyValue);
		return saveProperties(prop, file);
	}
	
	public static Properties loadProperties(String file) {
		Properties props =new Properties();
		
		try (FileInputStream in=new FileInputStream(file)) {
			props.load(in);
		}  catch(NullPointerException|IOException|SecurityException exc) {
			LOGGER.error("exception while loading properties: "+file, exc);
		}
		
		return props;
	}
	
	public static boolean saveProperties(Properties props, String file) {
		if (SHIProgrammingUtil.checkForNullOrEmpty(true, props, file)) {
			LOGGER.error("props and/or file is null; file: " + file+"; props: "+props);
			return false;
		}
		
		// FileOutputStream throws an IOException when the parent directory is missing, so the
		// directory path is prepared before the stream is opened.
		FileUtil.createFullPath(FileUtil.getFilePath(file));
		
		try(FileOutputStream out=new FileOutputStream(file)) {
			// A null comment makes store write only its date line before the entries, and the
			// previous file content is fully replaced.
			props.store(out, null);
			
			return true;
		} catch(IOException |SecurityException exc) {
			LOGGER.error("exception while saving properties: "+file, exc);
		}
		
		
		return false;
	}
}
