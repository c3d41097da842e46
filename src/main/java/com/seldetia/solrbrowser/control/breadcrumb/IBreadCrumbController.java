/*
 * Contract for a controller that yields a breadcrumb string and exposes its configuration
 * provider.
 */
package com.seldetia.solrbrowser.control.breadcrumb;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;

public interface IBreadCrumbController {
	
	public String getBreadCrumb();

	public IConfigurationServiceProvider getConfiguration();


}
