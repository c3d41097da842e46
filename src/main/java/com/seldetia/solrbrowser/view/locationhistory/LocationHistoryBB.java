package com.seldetia.solrbrowser.view.locationhistory;

/**
 * View wrapper over the location history controller; the controller must be injected before use.
 */
public class LocationHistoryBB 
{
	private ILocationHistoryController locationHistoryController;
	
	public LocationHistoryBB(){}
	                                        
	
	/**
	 * put a new location page in the stack
	 * @param locationUrl
	 */
	public void pushLocationStack(String locationUrl)
	{
		this.locationHistoryController.pushLocationStack(locationUrl);
	}
	
	/**
	 * get the url to the previous page in the stack
	 * @return the url to the previous page
	 */
	public String getLastLocation()
	{
		// Returns the top of the stack, with query parameters added, rather than popping it.
		return this.locationHistoryController.getPreviousLocationStackUrl();
	}
	
	/**
	 * Event to invoke when browser back button is pressed
	 */
	public void onBrowserBack()
	{
		this.locationHistoryController.onHistoryBack();
	}


	public ILocationHistoryController getLocationHistoryController() 
	{
		return locationHistoryController;
	}

	public void setLocationHistoryController(ILocationHistoryController locationHistoryController)
	{
		this.locationHistoryController = locationHistoryController;
	}
}
