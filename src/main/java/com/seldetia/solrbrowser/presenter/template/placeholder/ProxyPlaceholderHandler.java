package com.seldetia.solrbrowser.presenter.template.placeholder;

import com.seldetia.solrbrowser.control.tree.template.AListItemPlaceholderHandler;
import com.seldetia.solrbrowser.model.collection.SHIListItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps placeholder identifiers (lower case) to proxied attribute names and
 * reads the proxied attribute from the item. Placeholders without a proxy are
 * looked up as they are.
 */
public class ProxyPlaceholderHandler extends AListItemPlaceholderHandler {

	private Map<String, String> proxiedAttributes = new HashMap<String, String>();
	
	@Override
	public String handlePlaceholder(String placeholder, SHIListItem node) {
		if (placeholder != null && !placeholder.isEmpty()) {
			// Proxy keys are matched against the lower-cased placeholder; without a proxy the
			// original placeholder is looked up.
			return this.attributeProvider.getAttributeValue(proxiedAttributes.getOrDefault(placeholder.toLowerCase(), placeholder), node);
		} else {
			return placeholder;
		}
	}
	
	/**
	 * getProxiedAttributes
	 * 
	 * @return the proxiedAttributes
	 */
	public Map<String, String> getProxiedAttributes() {
		return proxiedAttributes;
	}

	
	/**
	 * setProxiedAttributes
	 *
	 * @param proxiedAttributes
	 * 		the proxiedAttributes to set
	 */
	public void setProxiedAttributes(Map<String, String> proxiedAttributes) {
		this.proxiedAttributes = proxiedAttributes;
	}

}
