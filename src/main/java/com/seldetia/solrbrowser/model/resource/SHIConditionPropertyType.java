package com.seldetia.solrbrowser.model.resource;

/**
 * 
 * enum for condition property types
 * 
 */

public enum SHIConditionPropertyType {
	/**
	 * Has no constants yet, so no value of this type exists.
	 */
	;
}
