package com.seldetia.solrbrowser.control.resource.manipulator;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.search.ISearchController;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;

/**
 * Resource manipulator that additionally gets the config, the auth- and
 * search-controller and a property-prefix set.
 */
public interface ILegacyResourceManipulator extends IResourceManipulator
{

	/**
	 * Sets the config.<br>
	 * 
	 * @param config
	 *            The config
	 */
	public void setConfig(IConfigurationServiceProvider config);

	/**
	 * Sets the AuthController.<br>
	 * 
	 * @param authController
	 *            The Instance (not a Copy) of the authController to use
	 */
	public void setAuthController(IAuthController authController);

	/**
	 * Sets the SearchController.<br>
	 * 
	 * @param searchController
	 *            The searchController to use
	 */
	void setSearchController(ISearchController searchController);
	
	/**
	 * Sets the property-prefix that is used to access the manipulator-options.
	 * 
	 * @param propertyPrefix new property-prefix
	 */
	public void setPropertyPrefix(String propertyPrefix);
	
	/**
	 * Returns the current property-prefix that is used to access the manipulator-options.
	 * 
	 * @return current prefix for the manipulator-properties
	 */
	public String getPropertyPrefix();

}
