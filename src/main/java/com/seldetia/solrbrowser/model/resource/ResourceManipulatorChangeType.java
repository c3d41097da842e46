package com.seldetia.solrbrowser.model.resource;

/**
 * 
 * enum for resource manipulators change types
 * 
 */

public enum ResourceManipulatorChangeType {
	/**
	 * Has no constants, so only null can be assigned where this type is used.
	 */
	;
}
