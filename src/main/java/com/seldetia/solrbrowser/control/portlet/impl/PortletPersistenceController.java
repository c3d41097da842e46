/*
 * Builds the portlet containers from the default provider on first access and applies any state
 * the configured persistence access restores for the current user. synchronizeModel later applies
 * the layout the client posts as JSON and persists the result. It works on the containers loaded
 * by getPortletContainers, so that method must run before synchronizeModel.
 */
package com.seldetia.solrbrowser.control.portlet.impl;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.portlet.IPortletProvider;
import com.seldetia.solrbrowser.control.portlet.provider.access.IPortletPersistenceAccess;
import com.seldetia.solrbrowser.control.portlet.provider.access.impl.SolrPortletAccess;
import com.seldetia.solrbrowser.model.portlet.PortletContainer;
import com.seldetia.solrbrowser.model.portlet.PortletFactory;
import com.seldetia.solrbrowser.model.portlet.PortletState;
import com.seldetia.solrbrowser.newauth.control.authenticate.impl.AuthController;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortletPersistenceController extends Controller{
	
	// Members
	
	private boolean initialized = false;
	private AuthController auth;
	private IPortletPersistenceAccess access = null;
	private IPortletProvider defaultProvider;
	private List<PortletContainer> portletContainers = null;
		
	/**
	 * Returns null when no container has this id. The id must not be null, because it is the
	 * receiver of equals.
	 */
	public PortletContainer getPortletContainer(String id) {
		
		return getPortletContainers().stream()
			.filter(c -> id.equals(c.getId()))
			.findFirst()
			.orElse(null);
	}
	
	public List<PortletContainer> getPortletContainers(){
		// init runs again only while the list is still null.
		if(portletContainers == null) {		
			init();
		}	
		
		return portletContainers;
	}
	
	public void synchronizeModel() {
		// The expected form is an array such as
		// [{"containerId":"c1","portlets":[{"portletId":"p1","expanded":"true"}]}].
		String portletJSON = getParam("portletInfo");
		
		try {
			JSONArray portletInfo = new JSONArray(portletJSON);
			List<PortletContainer> viewContainers = new LinkedList<>();
			
			for(int i=0; i<portletInfo.length(); i++) {
				// get each app-container
				JSONObject containerInfo = (JSONObject) portletInfo.get(i);
				String containerId = containerInfo.getString("containerId");
				// use factory to generate containers based on client-side container ID
				PortletContainer viewContainer = PortletFactory.applyContainer(containerId);
			
				JSONArray portletIds = containerInfo.getJSONArray("portlets");
				// get each portlet within the app-containers
				for (int j=0; j<portletIds.length(); j++) {
					JSONObject pJSON = (JSONObject) portletIds.get(j);
					Map<String, String> attributes = new HashMap<String, String>();
					attributes.put("id", pJSON.getString("portletId"));
					attributes.put("expanded", pJSON.getString("expanded"));
					
					// use factory to generate portlets based on client-side portlet IDs (if the portlet is known!)	
					viewContainer.add(PortletFactory.applyPortlet(attributes));
				}
				
				viewContainers.add(viewContainer);
			}
			
			// apply client-side view state on server-side state
			// based on client-side view state these portlets will be visible
			PortletState viewState = new PortletState(viewContainers);
			// Applies the client's state to the containers already loaded here; it does not call
			// getPortletContainers.
			viewState.apply(this.portletContainers);
			
		} catch (JSONException e) {
			// On malformed JSON the client state is not applied, but the unchanged containers are
			// still persisted below.
			e.printStackTrace();
		}
		
		if(access != null) {
			// When access is set, auth must also be set.
			access.persist(this.portletContainers, auth.getCurrentUser());
		}	
	}
	
	private void init() {
		// An access injected through setAccess skips the configuration lookup.
		if(!initialized && access == null) {
			String accessName = getConfiguration().getStringEntry("", PropertieEntry.PORTLET_ACCESS_CLASS);
			if(accessName != null) {									
			 access = (IPortletPersistenceAccess) getDataAccessObject(accessName);					
			}
			initialized = true;
		}
		
		// Every run replaces the containers with fresh output from the provider, then applies the
		// restored state on top.
		portletContainers = defaultProvider.getPortlets();
		
		if(access != null) {
			PortletState persistedState = access.restorePortletState(auth.getCurrentUser());
			if(persistedState != null) {
				persistedState.apply(this.portletContainers);
			}
		}
	}

	public IPortletProvider getDefaultProvider() {
		return defaultProvider;
	}

	public void setDefaultProvider(IPortletProvider defaultProvider) {
		this.defaultProvider = defaultProvider;
	}

	public IPortletPersistenceAccess getAccess() {
		return access;
	}

	public void setAccess(SolrPortletAccess access) {
		this.access = access;
	}

	public AuthController getAuth() {
		return auth;
	}

	public void setAuth(AuthController auth) {
		this.auth = auth;
	}
	
}
