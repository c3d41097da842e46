/*
 * Backs the offline-update dialog by passing each call to the injected OnlineUpdateController,
 * which must be set before any other method runs. The checkbox reads and writes the resource
 * provider's update-disabled flag. Showing the dialog marks the automatic update step as done, and
 * hiding it stores today's date as the last update.
 */
package com.seldetia.solrbrowser.view.onlineupdate;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.onlineupdate.impl.OnlineUpdateController;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OfflineUpdateBB
{

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(OfflineUpdateBB.class);

	private OnlineUpdateController onlineUpdateController;

	/**
	 * 
	 * @return true if checked
	 */
	public boolean isSelectedCheckBox()
	{
		// Checked means updates are disabled; OnlineUpdateBB reads the same flag.
		return this.onlineUpdateController.getResourceProvider().getIsUpdateDisabled();
	}

	public void setSelectedCheckBox(boolean isSelectedCheckbox)
	{
		this.onlineUpdateController.getResourceProvider().setIsUpdateDisabled(isSelectedCheckbox);
	}

	/**
	 * 
	 * @return true if dialog is visible
	 */
	public boolean isDialogVisible()
	{
		return this.onlineUpdateController.isOfflineDialogVisible();
	}

	/**
	 * show dialog
	 */
	public void showDialog()
	{
		this.onlineUpdateController.showOfflineDialog();
		this.onlineUpdateController.setAutoUpdateInit(true);
	}

	/**
	 * hide dialog
	 */
	public void hideDialog()
	{
		this.onlineUpdateController.hideOfflineDialog();
		// The date is stored as text: two-digit day, two-digit month and four-digit year,
		// separated by dots, in the default time zone.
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
