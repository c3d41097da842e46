/*
 * Base class for placeholder formatters that need item attributes. It stores an attribute provider
 * for SHIListItem entries, set from outside, which subclasses read through the protected field.
 */
package com.seldetia.solrbrowser.presenter;

import com.seldetia.solrbrowser.control.tree.template.IAttributeProvider;
import com.seldetia.solrbrowser.model.collection.SHIListItem;
import com.seldetia.solrbrowser.presenter.template.placeholder.IPlaceholderFormatter;

public abstract class APlaceholderFormatter implements IPlaceholderFormatter {
	
    protected IAttributeProvider<SHIListItem> attributeProvider;
	
	public void setAttributeProvider(IAttributeProvider<SHIListItem> attributeProvider) {
		this.attributeProvider = attributeProvider;
	}
	

}
