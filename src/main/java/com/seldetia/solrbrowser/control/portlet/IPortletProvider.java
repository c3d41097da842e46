package com.seldetia.solrbrowser.control.portlet;

import com.seldetia.solrbrowser.model.portlet.PortletContainer;

import java.util.List;

/**
 * Supplies the default portlet containers.
 */
public interface IPortletProvider {
	public List<PortletContainer> getPortlets();

}
