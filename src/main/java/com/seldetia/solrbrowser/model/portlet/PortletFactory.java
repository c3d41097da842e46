/*
 * Static helpers that build a PortletContainer from an id and a Portlet from a string attribute
 * map keyed by "id" and "expanded".
 */
package com.seldetia.solrbrowser.model.portlet;

import java.util.Map;

public class PortletFactory {
	
	public static final String ID = "id"; 
	public static final String EXPANDED = "expanded";
	
	/**
	 * Private constructor.
	 */
	private PortletFactory(){
		
	}
	
	public static PortletContainer applyContainer(String id){
		PortletContainer tempContainer = new PortletContainer();
		tempContainer.setId(id);
		return tempContainer;
	}
	
	public static Portlet applyPortlet(Map<String, String> attributes){
		Portlet tempPortlet = new Portlet();
		
		// A missing "expanded" key yields false, as does any value other than "true" in any letter
		// case; a missing id becomes the empty string.
		tempPortlet.setExpanded(Boolean.parseBoolean(attributes.getOrDefault(EXPANDED, "false")));
		tempPortlet.setId(attributes.getOrDefault(ID, ""));
		
		return tempPortlet;
	}
	
	
}
