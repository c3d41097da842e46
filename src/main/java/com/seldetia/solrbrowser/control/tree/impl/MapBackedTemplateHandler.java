package com.seldetia.solrbrowser.control.tree.impl;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.tree.ATemplateHandler;

import java.util.Map;

/**
 * 
 * <h1>MapBackedTemplateHandler</h1>
 * <p>
 * The MapBackedTemplateHandler finds templates for attribute maps by their alias, falling back to the category
 * template.
 * </p>
 * 
 * @see <code>ListItemTemplateHandler</code>
 * @see <code>ATemplateHandler</code>
 * 
 * 
 */
public class MapBackedTemplateHandler extends ATemplateHandler< Map< String, String>> {
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// SUBCLASSES
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	
	private class Keys {
		private static final String ALIAS = "alias";
		private static final String CATEGORY = "category";
		private static final String CONTENT = "text";
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// PUBLIC / PROTECTED
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Finds and returns the template for the solr document
	 * 
	 * @param attributeMap contains the entries of the item
	 * 
	 * @return the template to use
	 */
	@Override
	protected Template getTemplate( final Map< String, String> attributeMap) {
		// The alias comes from the "alias" key; a missing key gives a null alias passed on to the
		// lookup.
		String alias = attributeMap.get( Keys.ALIAS);
		String templatePath = getConfiguration().getStringEntry( super.propertyPrefix, PropertieEntry.TEMPLATE_HANDLER_TEMPLATE_PATH, alias);
		
		// no template configured for the alias: use the category template
		if( getConfiguration().getStringEntry( "", PropertieEntry.TEMPLATE_HANDLER_TEMPLATE_PATH, "").equals( templatePath)) {
			// Falls back to the entry named "category", not to the category value of the map.
			templatePath = getConfiguration().getStringEntry( super.propertyPrefix, PropertieEntry.TEMPLATE_HANDLER_TEMPLATE_PATH, Keys.CATEGORY);
		}
		
		return getTemplate( templatePath);
	}

	
}
