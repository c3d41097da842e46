package com.torsanex.solrbrowser.control.resource.manipulator.factory.impl;

import com.seldetia.solrbrowser.control.resource.manipulator.IResourceManipulator;
import com.seldetia.solrbrowser.control.resource.manipulator.factory.IManipulatorFactory;
import com.torsanex.solrbrowser.control.resource.manipulator.impl.TorsanexCSSContainerManipulator;

/**
 * Gives every document request its own {@link TorsanexCSSContainerManipulator}, which adds the
 * customer's scripts and stylesheets to the head and the content container to the body.
 */
public class TorsanexCSSContainerManipulatorFactory implements IManipulatorFactory {

	@Override
	public IResourceManipulator getManipulator() {
		// A new instance is returned on every call because the manipulator keeps per-document
		// state in isActive.
		return new TorsanexCSSContainerManipulator();
	}
}
