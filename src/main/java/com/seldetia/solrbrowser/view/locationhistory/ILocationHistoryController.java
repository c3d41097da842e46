package com.seldetia.solrbrowser.view.locationhistory;

public interface ILocationHistoryController
{
	/**
	 * parameter to inf browser back/forward navigation
	 */
	public static final String BROWSERBACK_PARAMKEY = "browserBack";
	/**
	 * put a new location page in the stack
	 * @param locationUrl
	 */
	public void pushLocationStack(String locationUrl);
	
	/**
	 * Event to invoke when browser back button is pressed
	 */	
	public void onHistoryBack();	
	
	/**
	 * get the url to the previous page in the stack
	 * @return the url to the previous page
	 */
	public String getPreviousLocationStackUrl();
}
