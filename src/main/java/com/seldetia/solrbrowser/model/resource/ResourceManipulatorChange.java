/*
 * Mutable pair of a change type and the IResourceManipulator it concerns. Both start null until
 * set, and nothing ties one value to the other.
 */
package com.seldetia.solrbrowser.model.resource;

import com.seldetia.solrbrowser.control.resource.manipulator.IResourceManipulator;

/**
 * resource manipulator change class.
 */
public class ResourceManipulatorChange {

	private ResourceManipulatorChangeType type;
	private IResourceManipulator manipulator;
	
	public ResourceManipulatorChangeType getType() {
		return type;
	}
	public void setType(ResourceManipulatorChangeType type) {
		this.type = type;
	}
	public IResourceManipulator getManipulator() {
		return manipulator;
	}
	public void setManipulator(IResourceManipulator manipulator) {
		this.manipulator = manipulator;
	}
}
