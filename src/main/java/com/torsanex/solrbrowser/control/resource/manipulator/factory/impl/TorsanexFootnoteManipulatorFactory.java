package com.torsanex.solrbrowser.control.resource.manipulator.factory.impl;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.resource.manipulator.IResourceManipulator;
import com.seldetia.solrbrowser.control.resource.manipulator.factory.IManipulatorFactory;
import com.torsanex.solrbrowser.control.resource.manipulator.impl.TorsanexFootnoteManipulator;

/**
 * Gives every document request its own {@link TorsanexFootnoteManipulator}, which turns the
 * footnote tags of the document body into footnote spans. The configuration supplies the encoding
 * and whether comments are deleted.
 */
public class TorsanexFootnoteManipulatorFactory implements IManipulatorFactory {

	private IConfigurationServiceProvider config;

	@Override
	public IResourceManipulator getManipulator() {
		TorsanexFootnoteManipulator manipulator = new TorsanexFootnoteManipulator();
		// Every manipulator gets the configuration held by the factory. Until setConfig has been
		// called, that configuration is null.
		manipulator.setConfig(config);
		return manipulator;
	}

	/**
	 * This setting applies to manipulators created after the call, not to ones already handed out.
	 */
	public void setConfig(IConfigurationServiceProvider config) {
		this.config = config;
	}
}
