package com.seldetia.solrbrowser.model.resource;

/**
 * 
 * enum for resource manipulators
 * 
 */
public enum ResourceManipulatorType {
	/**
	 * Has no constants yet, so no value of this type exists.
	 */
	;
}
