/*
 * Builds the portlet layout from configuration. A list of container ids is read first; for each
 * container, a list of portlet ids is read, and each portlet's attribute map becomes a portlet
 * through PortletFactory.
 */
package com.seldetia.solrbrowser.control.portlet.provider.impl;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.portlet.IPortletProvider;
import com.seldetia.solrbrowser.model.portlet.Portlet;
import com.seldetia.solrbrowser.model.portlet.PortletContainer;
import com.seldetia.solrbrowser.model.portlet.PortletFactory;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Implementation of a IPortletProvider which extracts container and portlet definitions from the configuration entries.
 *
 */
public class PropertyPortletProvider extends Controller implements IPortletProvider {

	@Override
	public List<PortletContainer> getPortlets() {
		List<PortletContainer> containers = new LinkedList<>();
		List<String> containerIds = getConfiguration().getListEntry(propertyPrefix, PropertieEntry.PORTLET_CONTAINER_LIST);
		
		// Container order and portlet order follow the order of the configured lists.
		for (String id : containerIds) {
			List<String> portletIds = getConfiguration().getListEntry(propertyPrefix, PropertieEntry.PORTLET_ID_LIST, id);
			
			PortletContainer c = PortletFactory.applyContainer(id);
			
			for (String portletId : portletIds) {
				Map<String, String> portletAttributes = getConfiguration().getStringMapEntry(propertyPrefix, PropertieEntry.PORTLET_ATTRIBUTE_MAP, portletId);
				// The id is written after the map is read, so it overrides any id key in the
				// configured attributes; the map returned by the configuration is itself modified.
				portletAttributes.put("id", portletId);
				Portlet p = PortletFactory.applyPortlet(portletAttributes);
				c.getPortlets().add(p);
			}
			containers.add(c);
		}
		
		return containers;
	}

}
