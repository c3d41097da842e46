package com.seldetia.solrbrowser.control.portlet;

/**
 * Decides whether the portlet is shown.
 */
public interface IPortletController {

	/**
	 * Check if the Portlet should display or not
	 */
	public boolean displayPortlet();
	
	}
