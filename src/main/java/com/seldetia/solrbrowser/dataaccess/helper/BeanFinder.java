package com.seldetia.solrbrowser.dataaccess.helper;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.search.ISearchController;
import com.seldetia.solrbrowser.control.uptodate.IUpToDateController;
import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;
import com.seldetia.solrbrowser.view.util.JSFUtil;

import javax.faces.context.FacesContext;

/**
 * Looks up JSF beans by name in the current FacesContext. It works only on a thread that has a
 * FacesContext.
 */
public class BeanFinder {
	
	/**
	 * These names must match the bean names registered with JSF, or the lookups find nothing.
	 */
	private static String authenticatorName = "authenticationController";
	private static String configurationName = "configurationService";
	private static String upToDateDocsControllerName = "upToDateDocsController";
	private static String modelFacadeName = "modelFacade";
	private static String searchControllerName = "search";

	public static IAuthController getAuthenticator(){
		// The cast throws ClassCastException if the bean with this name has another type.
		IAuthController auth = (IAuthController)JSFUtil.findBean(authenticatorName, FacesContext.getCurrentInstance());
		return auth;
	}
	public static IConfigurationServiceProvider getConf(){
		IConfigurationServiceProvider conf = (IConfigurationServiceProvider)JSFUtil.findBean(configurationName, FacesContext.getCurrentInstance());
		return conf;
	}
	
	public static IUpToDateController getUpToDateController(){
		IUpToDateController upToDateDocsController = (IUpToDateController)JSFUtil.findBean(upToDateDocsControllerName, FacesContext.getCurrentInstance());
		return upToDateDocsController;
	}
	
	public static ModelFacade getModelFacadeRead(){
		ModelFacade modelFacade = (ModelFacade)JSFUtil.findBean(modelFacadeName, FacesContext.getCurrentInstance());
		return modelFacade;
	}
	
	public static ISearchController getSearchController() {
		ISearchController searchController = (ISearchController)JSFUtil.findBean(searchControllerName, FacesContext.getCurrentInstance()); 
		return searchController;
	}
	
	/**
	 * Untyped lookup. The caller has to cast the result.
	 */
	public static Object getBeanByName(String beanName) {
		Object bean = JSFUtil.findBean(beanName, FacesContext.getCurrentInstance());
		return bean;
	}
}
