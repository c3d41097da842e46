package com.seldetia.solrbrowser.configuration.replacementprovider.impl;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.configuration.replacementprovider.IReplacementInfo;
import com.seldetia.solrbrowser.util.impl.IValueGettter;

/**
 * Supplies the replacement from a getter at call time; without a getter, or when it yields null,
 * the placeholder gets the default of ReplacementInfo.
 */
public class LazyReplacementInfo extends ReplacementInfo implements IReplacementInfo {
	
	private IValueGettter<String> valueGetter = null;

	/**
	 * Asks the value getter; getReplacement(config, currentKey) below uses it and resolves the
	 * default only when it yields null.
	 */
	@Override
	protected String getReplacement() {
		if(valueGetter == null) return null;
		return valueGetter.getValue();
	}

	@Override
	public String getReplacement(IConfigurationServiceProvider config, String currentKey) {
		String value = getReplacement();
		return value != null ? value : super.getReplacement(config, currentKey);
	}

	public void setValueGetter(IValueGettter<String> valueGetter) {
		this.valueGetter = valueGetter;
	}



}
