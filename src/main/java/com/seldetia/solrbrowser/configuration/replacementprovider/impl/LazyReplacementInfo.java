package com.seldetia.solrbrowser.configuration.replacementprovider.impl;

import com.seldetia.solrbrowser.configuration.replacementprovider.IReplacementInfo;
import com.seldetia.solrbrowser.util.impl.IValueGettter;

/**
 * Supplies the replacement from a getter at call time; without a getter it yields null.
 */
public class LazyReplacementInfo extends ReplacementInfo implements IReplacementInfo {
	
	private IValueGettter<String> valueGetter = null;

	/**
	 * Only this no-argument form is overridden; getReplacement(config, currentKey) still reads the
	 * stored field.
	 */
	@Override
	protected String getReplacement() {
		if(valueGetter == null) return null;
		return valueGetter.getValue();
	}

	public void setValueGetter(IValueGettter<String> valueGetter) {
		this.valueGetter = valueGetter;
	}



}
