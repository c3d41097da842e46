package com.seldetia.solrbrowser.control.resource.manipulator.factory;

import com.seldetia.solrbrowser.control.resource.manipulator.IResourceManipulator;

/**
 * Creates the manipulator for one request. A manipulator runs as its own thread on piped streams,
 * which can be connected only once, so every document request needs a new instance.
 */
public interface IManipulatorFactory {

	/**
	 * Returns a new, not yet connected manipulator.
	 */
	IResourceManipulator getManipulator();
}
