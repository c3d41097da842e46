/*
 * Base for placeholders resolved from the placeholder text alone: the two-argument call drops the
 * node and forwards to the one-argument method that subclasses implement, and any attribute
 * provider passed in is ignored.
 */
package com.seldetia.solrbrowser.presenter.template.placeholder;

import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.tree.template.IAttributeProvider;
import com.seldetia.solrbrowser.control.tree.template.IPlaceholderHandler;

public abstract class ATextPlaceholderHandler extends Controller
		implements IPlaceholderHandler<String> {

	@Override
	public String handlePlaceholder(String placeholder, String node) {
		return handlePlaceholder(placeholder);
	}

	@Override
	public void setAttributeProvider(IAttributeProvider<String> attributeProvider) {
		// Plain text placeholders do not use an attribute provider.
	}

	/**
	 * Resolves the placeholder using only its name.
	 */
	public abstract String handlePlaceholder(String placeholder);

}
