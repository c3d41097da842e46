package com.seldetia.solrbrowser.presenter.template.placeholder;

import org.apache.commons.lang.StringUtils;

public class PropertyPlaceholderHandler extends ATextPlaceholderHandler {

	@Override
	public String handlePlaceholder(String placeholder) {
		/*
		 * A plain text property placeholder needs no node or attribute
		 * provider; it is resolved from the configuration.
		 */
	  String result = getConfiguration().getString(placeholder, "");
	  
	  // A blank or missing property falls back to replacing the "%name%" form of the placeholder.
	  if(StringUtils.isNotBlank(result)) {	    
	    result = getConfiguration().doReplacements(result, result);
	  } else {
	    result = getConfiguration().doReplacements("%" + placeholder + "%", "%" + placeholder + "%");
	  }
	  
		return result;
	}
}
