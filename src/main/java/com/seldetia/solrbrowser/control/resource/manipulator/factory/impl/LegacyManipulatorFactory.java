package com.seldetia.solrbrowser.control.resource.manipulator.factory.impl;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.resource.manipulator.ILegacyResourceManipulator;
import com.seldetia.solrbrowser.control.resource.manipulator.IResourceManipulator;
import com.seldetia.solrbrowser.control.resource.manipulator.ITextmarkerManipulator;
import com.seldetia.solrbrowser.control.resource.manipulator.factory.IManipulatorFactory;
import com.seldetia.solrbrowser.control.search.ISearchController;
import com.seldetia.solrbrowser.control.textmarker.ITextmarkerController;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;
import com.seldetia.solrbrowser.util.impl.ReflectionUtil;

/**
 * Gives every document request its own manipulator of the class named by manipulatorClass (an
 * {@link ILegacyResourceManipulator}, e.g. LinkFixManipulator), handing it what it reads: the
 * configuration, the auth and the search controller, and to an {@link ITextmarkerManipulator} the
 * text marker controller. Properties left unset stay unset on the manipulator.
 */
public class LegacyManipulatorFactory implements IManipulatorFactory {

	private String manipulatorClass;
	private IConfigurationServiceProvider config;
	private IAuthController authController;
	private ISearchController searchController;
	private ITextmarkerController textmarkerController;

	@Override
	public IResourceManipulator getManipulator() {
		// A new instance of the named class on every call. The name must refer to an
		// ILegacyResourceManipulator.
		ILegacyResourceManipulator manipulator = ReflectionUtil.getClassInstance(manipulatorClass, ILegacyResourceManipulator.class);
		// Every instance gets the same config and controllers; only the manipulator itself is new
		// per request.
		manipulator.setConfig(config);
		manipulator.setAuthController(authController);
		manipulator.setSearchController(searchController);
		// Only text marker manipulators get the text marker controller. For other classes, a
		// controller set here is ignored.
		if (manipulator instanceof ITextmarkerManipulator) {
			((ITextmarkerManipulator) manipulator).setTextmarkerController(textmarkerController);
		}
		return manipulator;
	}

	/**
	 * The class name is read on every getManipulator call, so changing it affects every later
	 * request.
	 */
	public void setManipulatorClass(String manipulatorClass) {
		this.manipulatorClass = manipulatorClass;
	}

	public void setConfig(IConfigurationServiceProvider config) {
		this.config = config;
	}

	public void setAuthController(IAuthController authController) {
		this.authController = authController;
	}

	public void setSearchController(ISearchController searchController) {
		this.searchController = searchController;
	}

	public void setTextmarkerController(ITextmarkerController textmarkerController) {
		this.textmarkerController = textmarkerController;
	}
}
