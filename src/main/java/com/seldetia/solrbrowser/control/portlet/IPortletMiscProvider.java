package com.seldetia.solrbrowser.control.portlet;

/**
 * Supplies a short extra text shown with a portlet.
 */
public interface IPortletMiscProvider {
	public String getPortletMisc();
}
