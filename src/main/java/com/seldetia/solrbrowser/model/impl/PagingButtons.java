package com.seldetia.solrbrowser.model.impl;

/**
 * Definition of values for the paging buttons.
 * 
 */
public class PagingButtons {

	/** go to start. */
	public static String START = "start";
	/** go to previous page. */
	public static String BACK = "back";
	/** go to next page. */
	public static String FORWARD = "forward";
	/** go to end. */
	public static String END = "end";
}
