/*
 * Edits proxy host and port through the proxy controller's service. The settings are tested by
 * opening a connection to the configured update-check URL. save uses that test to set the shared
 * controller's online flag and to switch between the online and offline update dialogs. The proxy
 * dialog closes only when the inherited success flag is set. Both controllers must be injected
 * before any other method runs.
 */
package com.seldetia.solrbrowser.view.onlineupdate;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.onlineupdate.impl.OnlineUpdateController;
import com.seldetia.solrbrowser.control.proxy.impl.ProxyController;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.io.InputStream;
import java.net.URLConnection;

public class ProxyConfigBB extends ADialogBB
{
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(ProxyConfigBB.class);

	private OnlineUpdateController onlineUpdateController;
	private ProxyController proxyController;
	private boolean proxyDialogToShow = false;

	/**
	 * 
	 * @return proxy server host
	 */
	public String getProxyServer()
	{
		return this.proxyController.getProxyService().getProxyHostFromFile();
	}

	public void setProxyServer(final String proxyServer)
	{
		this.proxyController.getProxyService().setProxyHostInFile(proxyServer);
	}

	/**
	 * 
	 * @return proxy server port
	 */
	public String getProxyPort()
	{
		// A port of zero or below is shown as an empty field, matching how setProxyPort stores an
		// empty field.
		final int port = this.proxyController.getProxyService().getProxyPortFromFile();
		if (port > 0)
		{
			return String.valueOf(port);
		}
		return "";
	}

	public void setProxyPort(final String proxyPort)
	{
		// An empty field is stored as zero (no port); a non-numeric field throws NumberFormatException here.
		this.proxyController.getProxyService().setProxyPortInFile(StringUtil.isNullOrEmpty(proxyPort) ? 0 : Integer.valueOf(proxyPort));
	}

	/**
	 * validate proxy settings
	 * 
	 * @return true, if configuration is ok
	 */
	public boolean validateProxySettings()
	{
		// check if proxy available
		if (!this.proxyController.isProxyAvailable())
		{
			return false;
		}
		// check if a connection can be established
		URLConnection con = this.onlineUpdateController.getURL(this.onlineUpdateController.getConfig().getStringEntry("", PropertieEntry.ONLINE_UPDATE_CHECK_URL));

		// A null connection, an unavailable proxy, or any Throwable during connect or stream
		// opening all give false; only the error message is logged.
		if (con != null)
		{
			try
			{
				// Opening the input stream is what actually makes the request; it is closed at
				// once because only success matters.
				con.connect();
				// just check the stream to close it afterwards
				final InputStream is = con.getInputStream();
				is.close();
				con = null;
				return true;
			}
			catch (final Throwable e)
			{
				LOGGER.error("Proxy settings aren't correct, please check your proxy configuration: " + e.getMessage());
				return false;
			}

		}
		return false;

	}

	/**
	 * save proxy settings
	 */
	public void save()
	{
		boolean isOnline = false;
		try
		{
			// With neither host nor port set, a direct connection is tried first.
			if (getProxyServer().equals("") && getProxyPort().equals(""))
			{
				if (validateProxySettings())
				{
					super.setSuccess(true);
					this.onlineUpdateController.setOnline(true);
					return;
				}
				else
				{
					// If validation fails, any non-empty text returned from the connection made
					// for onlineUpdate.isonline.url still marks the user online. Success is not
					// set on this path, so the finally block shows the offline dialog anyway.
					final String str = this.onlineUpdateController.getResourceProvider().getTextFromServer(this.onlineUpdateController.getURL("onlineUpdate.isonline.url"));
					if (StringUtil.isNullOrEmpty(str))
					{
						this.onlineUpdateController.setOnline(isOnline);
						return;
					}
					else
					{
						isOnline = true;
						this.onlineUpdateController.setOnline(isOnline);
						return;
					}
				}
			}
			// With a host or port entered, save only validates what the setters already gave the
			// proxy service; on failure the user is told the settings were saved but not
			// validated.
			if (validateProxySettings())
			{
				super.setSuccess(true);
				isOnline = true;
				this.onlineUpdateController.setOnline(isOnline);
			}
			else
			{
				this.showMessage(false, this.onlineUpdateController.getConfig().getString("dia_proxy_savesuccessnovalidate"));
				isOnline = false;
				this.onlineUpdateController.setOnline(isOnline);
			}
		}
		catch (final Exception ex)
		{
			// On an exception the online flag is left as it was; only the error is logged and
			// shown.
			LOGGER.error("Error while saving proxy properties. server=" + getProxyServer() + "; port=" + getProxyPort(), ex);
			this.showMessage(false, this.onlineUpdateController.getConfig().getString("dia_proxy_saveerror"));
		}
		finally
		{
			// This runs after each of the early returns above too, so dialog visibility always
			// follows the success flag as it stands at the end.
			if (super.isSuccess())
			{
				this.hideProxyDialog();
				this.onlineUpdateController.hideOfflineDialog();
				this.onlineUpdateController.showOnlineDialog();
			}
			else
			{
				this.onlineUpdateController.showOfflineDialog();
				this.onlineUpdateController.hideOnlineDialog();
			}
		}
	}

	/**
	 * cancel and hide proxy dialog
	 */
	public void cancel()
	{
		// Clears any message left by save before closing, so reopening the dialog starts without
		// it.
		this.resetMessage();
		this.hideProxyDialog();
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

	/**
	 * @return the proxyController
	 */
	public ProxyController getProxyController()
	{
		return proxyController;
	}

	/**
	 * @param proxyController
	 *            the proxyController to set
	 */
	public void setProxyController(ProxyController proxyController)
	{
		this.proxyController = proxyController;
	}

	/**
	 * @return true if the proxy dialog is to show
	 */
	public boolean isProxyDialogToShow()
	{
		return proxyDialogToShow;
	}

	/**
	 * show dialog
	 */
	public void showProxyDialog()
	{
		this.proxyDialogToShow = true;
	}

	/**
	 * hide dialog
	 */
	public void hideProxyDialog()
	{
		this.proxyDialogToShow = false;
	}

}
