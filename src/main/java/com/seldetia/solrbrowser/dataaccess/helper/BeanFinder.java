/*
 * Looks up JSF managed beans by fixed names and casts them to the controller, configuration and
 * model types callers expect. Every lookup goes through JSFUtil.findBean with
 * FacesContext.getCurrentInstance, which is bound to the thread serving the current JSF request,
 * so these methods are meant for calls made during request handling.
 */
package com.seldetia.solrbrowser.dataaccess.helper;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.search.ISearchController;
import com.seldetia.solrbrowser.control.uptodate.IUpToDateController;
import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;
import com.seldetia.solrbrowser.view.util.JSFUtil;

import javax.faces.context.FacesContext;

public class BeanFinder {
	
	private static String authenticatorName = "authenticationController";
	private static String configurationName = "configurationService";
	private static String upToDateDocsControllerName = "upToDateDocsController";
	private static String modelFacadeName = "modelFacade";
	private static String searchControllerName = "search";

	public static IAuthController getAuthenticator(){
		// The cast throws ClassCastException if the bean registered under this name is not of the
		// cast type; the same holds for the other typed getters.
		return (IAuthController)JSFUtil.findBean(authenticatorName, FacesContext.getCurrentInstance());
	}
	public static IConfigurationServiceProvider getConf(){
		return (IConfigurationServiceProvider)JSFUtil.findBean(configurationName, FacesContext.getCurrentInstance());
	}
	
	public static IUpToDateController getUpToDateController(){
		return (IUpToDateController)JSFUtil.findBean(upToDateDocsControllerName, FacesContext.getCurrentInstance());
	}
	
	public static ModelFacade getModelFacadeRead(){
		return (ModelFacade)JSFUtil.findBean(modelFacadeName, FacesContext.getCurrentInstance());
	}
	
	public static ISearchController getSearchController() {
		return (ISearchController)JSFUtil.findBean(searchControllerName, FacesContext.getCurrentInstance());
	}
	
	public static Object getBeanByName(String beanName) {
		return JSFUtil.findBean(beanName, FacesContext.getCurrentInstance());
	}
}
