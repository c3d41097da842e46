package com.seldetia.solrbrowser.view.onlineupdate;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.onlineupdate.impl.OnlineUpdateController;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Backing bean for the update dialog shown at startup; every call goes through the injected
 * controller, so it must be set before any getter runs.
 */
public class AutostartOnlineUpdateBB
{

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(AutostartOnlineUpdateBB.class);
	private OnlineUpdateController onlineUpdateController;

	/**
	 * 
	 * @return true, if user is online
	 */
	public boolean isOnline()
	{
		return this.onlineUpdateController.isOnline();
	}

	/**
	 * 
	 * @return true if auto update should be performed
	 */
	public boolean isAutoUpdateToShow()
	{
		// All three must hold: the "webondisk" setting, which counts as true when absent, update
		// checks not disabled by the user, and the controller asking for the startup dialog.
		if (onlineUpdateController.getConfig().getBoolean("webondisk", true) && !onlineUpdateController.getResourceProvider().getIsUpdateDisabled() && this.onlineUpdateController.isAutoStartDialogToShow())
		{
			LOGGER.debug("AutoUpdateToShow: true");
			return true;
		}
		return false;
	}

	/**
	 * 
	 * @return true if the update is running
	 */
	public boolean isUpdateAlreadyStarted()
	{
		return this.onlineUpdateController.isUpdateAlreadyStarted();
	}

	public void setUpdateAlreadyStarted(boolean isUpdateAlreadyStarted)
	{
		this.onlineUpdateController.setUpdateAlreadyStarted(isUpdateAlreadyStarted);
	}

	/**
	 * 
	 * @return application update text
	 */
	public String getApplicationText()
	{
		return this.onlineUpdateController.getApplicationText();
	}

	/**
	 * 
	 * @return true, if an update is available
	 */
	public boolean isApplicationUpdateAvailable()
	{
		return this.onlineUpdateController.isApplicationUpdateAvailable();
	}

	/**
	 * start update process
	 */
	public void startApplicationUpdate()
	{
		LOGGER.debug("Application Update started");
		// The started flag is set before the patch process runs, so it stays true even if
		// startPatchProcess throws.
		this.setUpdateAlreadyStarted(true);
		try
		{
			this.onlineUpdateController.startPatchProcess(true);
		}
		catch (Exception e)
		{
			// Failures are only logged; the caller gets no signal and the started flag is not
			// reset here.
			LOGGER.error("Error performing application update!", e);
		}
	}

	/**
	 * set autoUpdateInit to true and lastUpdate to current date
	 */
	public void closeDialog()
	{
		this.onlineUpdateController.setAutoUpdateInit(true);
		// The date is stored as day.month.year text, e.g. 5 March 2024 becomes "05.03.2024", in
		// the default time zone.
		this.onlineUpdateController.getResourceProvider().setLastUpdate(new SimpleDateFormat("dd.MM.yyyy").format(new Date()).toString());
	}

	/**
	 * @return the onlineUpdateController
	 */
	public OnlineUpdateController getOnlineUpdateController()
	{
		return onlineUpdateController;
	}

	/**
	 * @param onlineUpdateController
	 *            the onlineUpdateController to set
	 */
	public void setOnlineUpdateController(OnlineUpdateController onlineUpdateController)
	{
		this.onlineUpdateController = onlineUpdateController;
	}

}
