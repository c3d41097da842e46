package com.seldetia.solrbrowser.view.onlineupdate;

/**
 * Base of the backing beans for dialogs: holds whether the last action succeeded and the message
 * to show about it.
 */
public abstract class ADialogBB
{
	private boolean success = false;
	private String message;

	/**
	 * @return true if the last action of the dialog succeeded
	 */
	public boolean isSuccess()
	{
		return this.success;
	}

	/**
	 * Changes only the outcome, and a message set earlier stays.
	 */
	public void setSuccess(final boolean success)
	{
		this.success = success;
	}

	/**
	 * @return the message to show, or null if there is none
	 */
	public String getMessage()
	{
		return this.message;
	}

	/**
	 * show a message about the last action
	 * 
	 * @param success
	 *            whether the action succeeded
	 * @param message
	 *            the text to show
	 */
	protected void showMessage(final boolean success, final String message)
	{
		// Sets outcome and message together so the text always matches the result it reports.
		this.success = success;
		this.message = message;
	}

	/**
	 * remove the message and the result of the last action
	 */
	protected void resetMessage()
	{
		this.success = false;
		this.message = null;
	}
}
