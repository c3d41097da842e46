package com.seldetia.solrbrowser.newauth.control.authenticate.impl.authenticator;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.util.impl.SHIINIFile;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.util.impl.exception.FileChangedException;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stores license codes together with their date in an INI file. 
 */
public class LicCodeStore
{
   private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(LicCodeStore.class);
	
   // Konstanten
   private static final String PROPERTY_PREFIX = "com.seldetia.solrbrowser.auth.liccode.";
   private static final String PROPERTY_CONFIGFILE = PROPERTY_PREFIX + "LOCAL_CONFIG_FILE";
   private static final String INIFILE_SECTION = "CONTENT";
   
	/**
	 * Static helpers only; never instantiated.
	 */
	private LicCodeStore()
	{
	}
	
	/**
	 *  Lese Liste der Lizenzeinträge.
	 * 
	 * @param config
	 * @return Liste der Lizenzeinträge
	 */
   public static List<String> loadLicCodes(IConfigurationServiceProvider config)
   {
      // Returns null when no file is configured or the CONTENT section is empty, but an empty list
      // when entries exist and none has a parsable date.
      SHIINIFile iniFile = getINIFile(config);
      if (iniFile == null)
      	return null;

      LOGGER.info("loading ini file: " + iniFile);
      
      Map<String, SHIINIFile.INIProperty> licensePairs = iniFile.getProperties(INIFILE_SECTION);
      if (licensePairs == null || licensePairs.isEmpty())
         return null;

      List<String> values = new ArrayList<String>();
      
      Iterator<String> iter = licensePairs.keySet().iterator();
      while (iter.hasNext())
      {
         SHIINIFile.INIProperty sProperty = licensePairs.get(iter.next());
         if (sProperty == null)
         	continue;
                         
         // Entries whose value does not parse as a date in the store's format are skipped; only
         // the key, the license code, is returned.
         Date date = iniFile.getDateProperty(INIFILE_SECTION, sProperty.getPropName());
         if (date == null)
         	continue;

         values.add(sProperty.getPropName());
      }

      return values;
   }   
      
	/**
	 * schreibe Liste der Lizenzeinträge.
	 * 
	 * @param licCodes
	 * @param config 
	 */
   public static boolean saveLicCodes(List<String> licCodes, IConfigurationServiceProvider config)
   {
   	// Nothing is written for a null or empty list, and false is reported.
   	if (licCodes == null || licCodes.isEmpty())
      	return false;
   		
      // On FileChangedException the whole save repeats, reopening the file and rewriting every
      // code, for as long as the exception recurs.
      try
      {
	      // lock it for writing
	      SHIINIFile iniFile = getINIFile(config, true);
	      if (iniFile == null)
	      	return false;
      	
	      try
	      {
	      	// schreibe Lizenzcodes
	      	for (String license : licCodes)
	      		iniFile.setDateProperty(INIFILE_SECTION, license, new Date(), "");
	      	
	      	return iniFile.save();
	      }
	      finally {
			// Runs in finally so the write lock is released even when save() throws or returns
			// false.
			iniFile.unlock();
	      }
      }
      catch (FileChangedException e)
      {
         // try it again
         return saveLicCodes(licCodes, config);
      }
   }

   /**
    * lese Datum für einen gegebenen Lizenzcode. 
    * 
    * @param licCode
    * @param config
    * @return null, wenn kein entry vorliegt, sonst das protokoliert Datum
    */
	public static Date getLicCodeDate(String licCode, IConfigurationServiceProvider config)
	{
		if (StringUtil.isNullOrEmpty(licCode))
			return null;
		
		SHIINIFile iniFile = getINIFile(config);
	   if (iniFile == null)
	   	return null;
	   
	  	// Null both when the code is absent and when its stored value does not parse as a date.
	  	return iniFile.getDateProperty(INIFILE_SECTION, licCode);
	}
	
	/**
	 * get INI file. null will be returned in case of errors.
	 */
	public static SHIINIFile getINIFile(IConfigurationServiceProvider config)
	{
		return getINIFile(config, false);
	}

   /**
    * get INI file. null will be returned in case of errors.
    */
   public static SHIINIFile getINIFile(IConfigurationServiceProvider config, boolean writeLock)
   {
   	if (config == null)
   		return null;

   	String configFileName = config.getString(PROPERTY_CONFIGFILE);
   	if (StringUtil.isNullOrEmpty(configFileName))
   		return null;

   	SHIINIFile iniFile = new SHIINIFile(configFileName, writeLock);
   	// Month first with a two-digit year; reads and writes must share this format or stored dates
   	// stop parsing.
   	iniFile.setDateFormat("MM/dd/yy HH:mm:ss");
   	return iniFile;
   }
}
