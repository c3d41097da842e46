/*
 * Replaces placeholder names in a value with their replacement text, working through a settable
 * list of ReplacementInfo entries in list order. Each entry sees the result of the ones before it,
 * so a replacement containing a later entry's placeholder is expanded as well.
 */
package com.seldetia.solrbrowser.configuration.replacementprovider.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.configuration.replacementprovider.IReplacementProvider;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.List;

public class SettableReplacementProvider implements IReplacementProvider {
	private static final ISHILogger LOGGER =  ShiLoggerFactory.getLogger(SettableReplacementProvider.class);	
	private List<ReplacementInfo> replacementList;


	public void setReplacementList(List<ReplacementInfo> replacementList) {
		this.replacementList = replacementList;
	}
	

	@Override
	public String replace(String key, String value, IConfigurationServiceProvider config){		
			// Null or empty values are returned as they are, before the list is consulted.
			if(StringUtil.isNullOrEmpty(value)) return value;
			if(replacementList != null && replacementList.size()>=1) {
				for (ReplacementInfo replacement : replacementList) {					
					if (value == null) {
						return value;
					}
					// A null entry or a null key ends the loop early and returns the value as
					// replaced so far.
					if(replacement==null|| key== null|| value==null){
						return value;
					}
					if(value.contains(replacement.getPlaceholderName())){
						// Every occurrence is replaced: "%H%/%H%" with %H% mapped to "srv" becomes
						// "srv/srv".
						value = value.replace(replacement.getPlaceholderName(), replacement.getReplacement(config, key));
					}
				}
			}
			return value;
	}

}
