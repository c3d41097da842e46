package com.seldetia.solrbrowser.control.search.querybuilder.impl;

import com.seldetia.solrbrowser.control.search.querybuilder.IFieldFormatter;

/**
 * the keyword formatter escapes spaces (" ") into "\ ".
 * 
 * e.g.: kein gutes Wetter wird kein\ gutes\ Wetter
 *
 */
public class KeyWordFormatter implements IFieldFormatter {

	@Override
	public IFieldFormatterResult format(String field, String value) {
		FieldFormaterResult result = new FieldFormaterResult();
		result.setNormalized(false);
		result.setOmit(false);
		// The value must not be null. Only spaces are escaped.
		result.setValue(value.replace(" ", "\\ "));
		return result;
	}

}
