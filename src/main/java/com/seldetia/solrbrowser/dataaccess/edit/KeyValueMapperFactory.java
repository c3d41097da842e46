/*
 * Picks the metadata fields of a document that appear in a configured name-to-name map and returns
 * each one under both names. Which config key is read depends on a caller-given prefix plus a ddb,
 * fts or cdp suffix.
 */
package com.seldetia.solrbrowser.dataaccess.edit;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Factory For creating a Map of available keyValue metadata for an existing document
 * based on the contents of a config .properties property:
 *  property key=document metadata field name
 *  property value=indexed metadata field name
 */
public class KeyValueMapperFactory 
{
	//  ============== .MAP property keys.
	private static final String PROPERTYDBBMAPKEYS = ".map.ddb";
	private static final String PROPERTYCDPMAPKEYS = ".map.cdp";
	private static final String PROPERTYFTSMAPKEYS = ".map.fts";

	/**
	 * Constructor
	 */
	public KeyValueMapperFactory() {
		super();
	}
	
	
	public static Map<String, String[]> prepareDdbMap(Map<String, String[]> mapinputs, IConfigurationServiceProvider configService, 
			String splitterValue) 
	{
		// When StringUtil reports the prefix null or empty, it falls back to
		// "KeyValueMapperFactory", so the key read is "KeyValueMapperFactory.map.ddb"; the fts and
		// cdp variants differ only in suffix.
		if (StringUtil.isNullOrEmpty(splitterValue, true)) {
			splitterValue = "KeyValueMapperFactory";
		}
		
		return getMap(mapinputs, configService, splitterValue + PROPERTYDBBMAPKEYS);		
	}	
	
	public static Map<String, String[]> prepareFtsMap(Map<String, String[]> mapinputs, IConfigurationServiceProvider configService, 
			String splitterValue) 
	{
	 	
		if (StringUtil.isNullOrEmpty(splitterValue, true)) {
			splitterValue = "KeyValueMapperFactory";
		}
        
		return getMap(mapinputs, configService, splitterValue + PROPERTYFTSMAPKEYS);
	}	
	
	public static Map<String, String[]> prepareCdpMap(Map<String, String[]> mapinputs, IConfigurationServiceProvider configService, 
			String splitterValue) 
	{		
		if (StringUtil.isNullOrEmpty(splitterValue, true)) {
			splitterValue = "KeyValueMapperFactory";
		}
		
		return getMap(mapinputs, configService, splitterValue + PROPERTYCDPMAPKEYS);
	}
	
	/**
	 * Input fields not named on either side of any config entry are dropped. For the entry
	 * title→dc_title, input {title:[A]} gives {title:[A], dc_title:[A]}, and input holding both
	 * names keeps each under its own name.
	 */
	private static Map<String, String[]> getMap(Map<String, String[]> mapinputs,  IConfigurationServiceProvider configService, String mapKey) 
	{
		Map<String, String[]> results = new HashMap<>();
		
		Map<String, String> keyMap = configService.getStringMap(mapKey, true);
		
		Set<Map.Entry<String, String>> entries = keyMap.entrySet();
		
		for (Map.Entry<String, String> entry : entries) 
		{
			String key = entry.getKey();
			String value = entry.getValue();
			if(mapinputs.containsKey(key))
			{
				results.put(key, mapinputs.get(key));
				if(!results.containsKey(value))
				{
					results.put(value, mapinputs.get(key));
				}
			}
			// Overwrites the value slot with the value-named input, so it wins over the copy made
			// above; the key slot is filled only if it is still empty.
			if(mapinputs.containsKey(value))
			{
				results.put(value, mapinputs.get(value));
				if(!results.containsKey(key))
				{
					results.put(key, mapinputs.get(value));
				}
			}
		}
		
		return results;
	}	
}
