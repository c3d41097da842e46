package com.seldetia.solrbrowser.control.impl;

/**
 * List of possible box properties.<br>
 */
public enum BoxProperties {
	/**
	 * Dependencies or settings that a box component can receive; BoxComponents lists which ones
	 * each box takes.
	 */
	AUTHCONTROLLER,
	MODELFACADE,
	SERVERMODELFACADE,
	CONFIGURATION,
	TREECONTROLLER,
	TEMPLATEHANDLER,
	PROPERTYPREFIX;
}
