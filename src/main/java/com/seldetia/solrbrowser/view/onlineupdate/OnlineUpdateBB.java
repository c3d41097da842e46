/*
 * Backs the online-update dialog and its download progress view, mostly by passing calls to the
 * injected OnlineUpdateController. setOnlineUpdateController must run first, since it also reads
 * the check interval. Progress is polled through getDownloadProgress, which calls getCurrentValue.
 * Each poll measures the patch file on disk and, when checking is enabled, aborts the update once
 * the file has not grown during a whole interval. The baseline size and time for that check are
 * kept in this bean between polls.
 */
package com.seldetia.solrbrowser.view.onlineupdate;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.onlineupdate.impl.OnlineUpdateController;
import com.seldetia.solrbrowser.util.impl.UserMessage;
import com.seldetia.solrbrowser.util.impl.UserMessageList;
import com.seldetia.solrbrowser.util.impl.UserMessageUtil;

import java.io.File;
import java.util.Date;

import javax.faces.context.FacesContext;

public class OnlineUpdateBB
{

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(OnlineUpdateBB.class);
	private OnlineUpdateController onlineUpdateController;
	// internally used during automatic download check
	private long previousFileSize = 0;
	/**
	 * Zero in either baseline field means no baseline exists yet; the next poll records one.
	 */
	private long previousTimestamp = 0;
	// interval of the automatic download check
	private long timeToWaitForCheck;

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
	 * @return true if the update is running
	 */
	public boolean isUpdateAlreadyStarted()
	{
		return this.onlineUpdateController.isUpdateAlreadyStarted();
	}

	/**
	 * 
	 * @return true, if update was aborted
	 */
	public boolean isUpdateAborted()
	{
		return this.onlineUpdateController.isUpdateAborted();
	}

	
	/**
	 * @return the isUpdateExecutionFailed
	 */
	public boolean isUpdateExecutionFailed()
	{
		return this.onlineUpdateController.isUpdateExecutionFailed();
	}

	public void setUpdateAlreadyStarted(boolean isUpdateAlreadyStarted)
	{
		this.onlineUpdateController.setUpdateAlreadyStarted(isUpdateAlreadyStarted);
	}

	/**
	 * 
	 * @return true if an update is available
	 */
	public boolean isApplicationUpdateAvailable()
	{
		return this.onlineUpdateController.isApplicationUpdateAvailable();
	}

	/**
	 * 
	 * @return true if update checked
	 */
	public boolean isUpdateChecked()
	{
		return this.onlineUpdateController.isUpdatedChecked();
	}

	/**
	 * save given PinCodes
	 */
	public void savePinCodes()
	{
		// If the controller rejects the PIN codes, one warning with the configured text is added
		// as a faces message. This needs a current FacesContext, so it only works inside a JSF
		// request.
		final boolean isSave = this.onlineUpdateController.savePinCodes();
		if (!isSave)
		{
			final String text = this.onlineUpdateController.getConfig().getStringEntry("", PropertieEntry.INVALID_UPDATE_PIN);
			final UserMessage userMessage = new UserMessage(text, UserMessage.Severity.WARN);
			// add message
			final UserMessageList<UserMessage> userMessageList = new UserMessageList<UserMessage>(1);
			userMessageList.add(userMessage);
			UserMessageUtil.generateFacesMessages(userMessageList, null, FacesContext.getCurrentInstance());
		}
	}

	/**
	 * 
	 * @return return application update text
	 */
	public String getApplicationText()
	{
		return this.onlineUpdateController.getApplicationText();
	}

	/**
	 * start update process
	 */
	public void startApplicationUpdate()
	{
		LOGGER.debug("Application Update started");
		this.setUpdateAlreadyStarted(true);
		try
		{
			this.onlineUpdateController.startPatchProcess(true);
		}
		catch (Exception e)
		{
			LOGGER.error("Error performing application update!", e);
		}
	}

	/**
	 * 
	 * @return a string with download path
	 */
	public String getDownloadPath()
	{
		final String destPath = this.onlineUpdateController.getConfig().getStringEntry("", PropertieEntry.ONLINE_UPDATE_PATCH_PATH);
		final String destFolder = this.onlineUpdateController.getConfig().getStringEntry("", PropertieEntry.ONLINE_UPDATE_TARGET_FOLDER);
		final String sourceFile = this.onlineUpdateController.getPatchName();

		// Joins the patch path, target folder and patch name with the platform separator.
		// getCurrentValue builds its own path from the temp setting instead.
		return destPath + File.separator + destFolder + File.separator + sourceFile;
	}

	/**
	 * 
	 * @return the current download value
	 */
	public long getCurrentValue()
	{
		// The base folder is the configured global.temp entry, or the JVM temp directory when that
		// entry is absent.
		String destPath = this.onlineUpdateController.getConfig().getString("global.temp", System.getProperty("java.io.tmpdir"));
		final String destFolder = this.onlineUpdateController.getConfig().getStringEntry("", PropertieEntry.ONLINE_UPDATE_TARGET_FOLDER);
		final String sourceFile = this.onlineUpdateController.getPatchName();
		destPath = destPath + File.separator + destFolder + File.separator + sourceFile;
		final long fileSize = OnlineUpdateController.getCurrentValueOfDownloadedFile(destPath);
		// A non-positive interval turns stall detection off, so only the size is returned.
		if (this.timeToWaitForCheck > 0)
		{
			final long curTime = new Date().getTime();
			if (this.previousTimestamp > 0 && this.previousFileSize > 0)
			{
				// Within the interval nothing is compared. Example with an interval of 30000 ms
				// and a baseline of 1000 bytes at time 0: a poll at 20000 does nothing. A poll at
				// 31000 with 1000 bytes aborts the update. A poll at 31000 with 5000 bytes makes
				// that poll the new baseline.
				if (curTime - this.previousTimestamp > this.timeToWaitForCheck)
				{
					if (fileSize <= this.previousFileSize)
					{
						closeDownloadPatchDialog();
					}
					else
					{
						this.previousTimestamp = curTime;
						this.previousFileSize = fileSize;
					}
				}
			}
			else if (!this.onlineUpdateController.isUpdateAborted())
			{
				this.previousTimestamp = curTime;
				this.previousFileSize = fileSize;
			}
		}
		return fileSize;
	}

	/**
	 * 
	 * @return the size of the downloaded file
	 */
	public int getDownloadFileSize()
	{
		final String sourceUrl = this.onlineUpdateController.getConfig().getStringEntry("", PropertieEntry.ONLINE_UPDATE_DOWNLOAD_URL);
		final String sourceFile = this.onlineUpdateController.getPatchName();
		// The download URL entry and the patch name are joined with no separator, so the URL entry
		// must end where the file name begins.
		return this.onlineUpdateController.getDownloadFileSize(sourceUrl + sourceFile);
	}

	/**
	 * 
	 * @return the progress in %
	 */
	public int getDownloadProgress()
	{
		// Multiplying by 1.0 forces floating division; for example, 2500 of 10000 bytes gives 25.
		// Each call runs getCurrentValue and its stall check, so reading progress can abort the
		// download.
		return (int) (getCurrentValue() / (getDownloadFileSize() * 1.0) * 100);
	}

	/**
	 * reset applicationUpdate after closed dialog
	 */
	public void closeDownloadPatchDialog()
	{
		// Clearing the baseline fields at the end lets a later download start fresh stall
		// detection.
		this.onlineUpdateController.setUpdateAlreadyStarted(false);
		this.onlineUpdateController.setUpdateAborted(true);
		this.onlineUpdateController.startPatchProcess(false);
		this.previousFileSize = 0;
		this.previousTimestamp = 0;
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
		// The interval is read once, here, and is compared with differences of Date.getTime
		// values, so it is in milliseconds.
		this.timeToWaitForCheck = this.onlineUpdateController.getConfig().getLongEntry("", PropertieEntry.ONLINE_UPDATE_ALIVE_CHECK_INTERVAL);
	}

	/**
	 * 
	 * @return true if dialog is visible
	 */
	public boolean isDialogVisible()
	{
		return this.onlineUpdateController.isOnlineDialogVisible();
	}

	/**
	 * show dialog
	 */
	public void showDialog()
	{
		this.onlineUpdateController.showOnlineDialog();
		// Opening this dialog also marks the automatic update step as done, as
		// OfflineUpdateBB.showDialog does.
		this.onlineUpdateController.setAutoUpdateInit(true);
	}

	/**
	 * hide dialog
	 */
	public void hideDialog()
	{
		this.onlineUpdateController.hideOnlineDialog();
	}

	/**
	 * 
	 * @return true if checked
	 */
	public boolean isSelectedCheckBox()
	{
		return this.onlineUpdateController.getResourceProvider().getIsUpdateDisabled();
	}

	public void setSelectedCheckBox(boolean isSelectedCheckbox)
	{
		this.onlineUpdateController.getResourceProvider().setIsUpdateDisabled(isSelectedCheckbox);
	}

	/**
	 * 
	 * @return true if called
	 */
	public boolean isSetupCalled()
	{
		return this.onlineUpdateController.isSetupCalled();
	}

	/**
	 * reset update
	 */
	public void refresh()
	{
		this.onlineUpdateController.refresh();
	}

}
