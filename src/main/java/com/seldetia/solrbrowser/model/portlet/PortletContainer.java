package com.seldetia.solrbrowser.model.portlet;

import java.util.LinkedList;
import java.util.List;

/**
 * A column/area of the portal page holding portlets in display order.
 */
public class PortletContainer {

	private String id;

	/**
	 * Starts empty, not null. A LinkedList keeps insertion order, which is the display order.
	 */
	private List<Portlet> portlets = new LinkedList<Portlet>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the live list of portlets, in display order
	 */
	public List<Portlet> getPortlets() {
		return portlets;
	}

	/**
	 * This keeps the caller's list by reference, so add then appends to that list, and a null list
	 * makes add throw.
	 */
	public void setPortlets(List<Portlet> portlets) {
		this.portlets = portlets;
	}

	/**
	 * Appends a portlet.
	 */
	public void add(Portlet portlet) {
		portlets.add(portlet);
	}
}
