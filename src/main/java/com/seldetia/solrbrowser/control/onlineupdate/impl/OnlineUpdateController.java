/*
 * Decides whether an application update is available and, on request, downloads and runs the patch
 * in a background thread. The check first asks the server whether one of the user's stored PINs is
 * accepted. It then either compares a fetched online version with the local one or probes the
 * download location for numbered patch files. The answer is cached in updatedChecked and
 * updateLastState until updateCheckClicked clears it. startPatchProcess either starts the download
 * thread or cancels it, and the thread held by OnlineResourceProvider marks a running download.
 * Every HTTP request goes through getURL, which uses ProxyConfig when both proxy values are set.
 */
package com.seldetia.solrbrowser.control.onlineupdate.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.newauth.control.authenticate.impl.authenticator.UpdatePinAuthenticator;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.util.impl.SHIConvertUtil;
import com.seldetia.solrbrowser.util.impl.SHIListUtil;
import com.seldetia.solrbrowser.util.impl.SHIUrlConnUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.util.impl.ThreadUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OnlineUpdateController extends Controller
{
	/** Logger instance */
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(OnlineUpdateController.class);

	public static final String LASTUPDATE="lastUpdate";
	public static final String UPDATEDISABLED="updateDisabled";
	public static final String PROXYSERVER="proxyServer";
	public static final String PROXYPORT="proxyPort";
	public static final String NO_VERSIONKEY="NO_VERSIONKEY";
	public static final String NO_LASTUPDATE="NO_LASTUPDATE";
	
	public static final String SHIGMBH = "http://www.vendor.example";
	
	private static final String VERSION_PLACEHOLDER = "%VERSION%"; 

	/**
	 * Cached result of checkInternetConnection, filled on the first isOnline call once
	 * isOnlineInit is set.
	 */
	private boolean isOnline = false;
	private boolean isOnlineInit = false;
	private boolean isAutoUpdateInit = false;
	/**
	 * Cleared on each normal, aborted or failed exit of the download thread.
	 */
	private boolean isUpdateAlreadyStarted = false;
	private boolean isUpdateAborted = false;
	private boolean isUpdateExecutionFailed = false;
	private boolean isSetupCalled = false;
	private boolean isOnlineDialogVisible = false;
	private boolean isOfflineDialogVisible = false;
	/**
	 * use the 'isAutoShowDialogChecked' to know if the update check was already performed  
	 */
	private boolean isAutoShowDialogChecked = false;

	private IConfigurationServiceProvider config;
	private OnlineResourceProvider resourceProvider;
	private ProxyConfig proxyConfig;
	
	/**
	 * Resolved patch file name, set only when probing finds a file answering 200; getPatchName
	 * prefers it over the configured template.
	 */
	private String patchName = null;
	/**
	 * While true, isApplicationUpdateAvailable returns updateLastState without any network access.
	 */
	private boolean updatedChecked = false;
	private boolean updateLastState = false;
	
	public OnlineUpdateController()
	{
		resourceProvider = new OnlineResourceProvider();
		proxyConfig = new ProxyConfig();
	}

	/**
	 * The first call checks for an update and shows the online dialog if one exists; later calls
	 * only hide it. savePinCodes clears isAutoShowDialogChecked so that the next refresh checks
	 * again.
	 */
	public void refresh()
	{
		if (!isAutoShowDialogChecked)
		{
			if (isApplicationUpdateAvailable())
			{
				showOnlineDialog();
			}
			isAutoShowDialogChecked = true;
		}
		else
		{
			hideOnlineDialog();
		}
	}

	/**
	 * Clears the cache flag so that the following check queries the server again.
	 */
	public boolean updateCheckClicked()
	{
		updatedChecked = false;
		return isApplicationUpdateAvailable();
	}
	
	/**
	 * Checks whether a newer application version or patch is available.
	 * The result is cached until updateCheckClicked resets the check.
	 */
	public boolean isApplicationUpdateAvailable()
	{
		if(updatedChecked)
			return updateLastState;
		
		// A failed PIN check does not set updatedChecked, so it is repeated on every call.
		if (!checkPin()) return false;

		Version appVersion = resourceProvider.getApplicationVersion();
		if (appVersion == null)
		{
			LOGGER.error("No application version was found. Abort the update process!");
			updatedChecked = true;
			return false;
		}

		Version onlineVersion = null;
		
		// if a version url is configured, compare the online version with the application version
		String versionUrl = config.getStringEntry("", PropertieEntry.ONLINE_UPDATE_VERSION_URL);
		// When a version URL is configured, only that version comparison runs and patch probing is
		// skipped.
		if (!StringUtil.isNullOrEmpty(versionUrl))
		{
			onlineVersion = resourceProvider.getOnlineVersion(getURL(versionUrl));
			if (onlineVersion == null)
			{
				LOGGER.error("No online version was found. Abort the update process!");
				updatedChecked = true;
				return false;
			}
	
			// An update counts only when compareTo returns exactly 1, that is, when the online
			// version is newer.
			if (onlineVersion.compareTo(appVersion) == 1)
			{
				updatedChecked = true;
				updateLastState = true;
				return true;
			}
	
			updatedChecked = true;
			return false;
		}
		
		// Probing needs an integer version. A value such as "4.1" gives -1 and ends the check with
		// false.
		int iAppVersion = StringUtil.toInt(appVersion.getVersion(), -1);
		if (iAppVersion < 0)
		{
			LOGGER.error("current app version is no int: " + appVersion.getVersion());
			updatedChecked = true;
			return false;
		}
		

		// This local template is separate from the field patchName, which receives only the
		// resolved name.
		String patchName = config.getStringEntry("", PropertieEntry.ONLINE_UPDATE_PATCH_NAME);
		if (StringUtil.isNullOrEmpty(patchName) || !patchName.contains(VERSION_PLACEHOLDER))
		{
			LOGGER.error("no patch name or it does not contain %VERSION%: " + patchName);
			updatedChecked = true;
			return false;
		}

		String sourceUrl = config.getStringEntry("", PropertieEntry.ONLINE_UPDATE_DOWNLOAD_URL);
		int maxChecks = config.getIntEntry("", PropertieEntry.ONLINE_UPDATE_MAX_VERSION_INCREMENT_TO_CHECK);
		// Example: version 41, template "patch_%VERSION%" and maxChecks 3 try patch_42, patch_43
		// and patch_44 under sourceUrl and stop at the first 200. If maxChecks is 0 or less,
		// nothing is probed and the result is false.
		for(int i = 1; i <= maxChecks; ++i)
		{
			String patchNameToCheck = patchName.replace(VERSION_PLACEHOLDER, String.valueOf(iAppVersion + i));
			HttpURLConnection urlCon = getURL(sourceUrl + patchNameToCheck);
			// A candidate whose connection could not be opened is skipped.
			if (urlCon == null)
				continue;
			try
			{
				// Only status 200 counts; any other code, such as 404, moves on to the next
				// version number.
				if(urlCon.getResponseCode() == 200)
				{
					// url exists
					this.patchName = patchNameToCheck;
					updatedChecked = true;
					updateLastState = true;
					return true;
				}
			}
			catch (IOException e)
			{
				LOGGER.error("exception testing " + urlCon.getURL().toString());
			}
		}

		updatedChecked = true;
		return false;
	}
	
	public boolean isUpdatedChecked()
	{
		return updatedChecked;
	}

	private boolean checkPin()
	{
		// Loads the PINs stored in the configuration and logs them before the server comparison.
		List<String> userPinList = UpdatePinAuthenticator.loadPinCodes(config);
		if (userPinList != null && !userPinList.isEmpty())
			LOGGER.info("User has PINs: " + userPinList.toString());
		else
			LOGGER.info("User has no PINs");
		
		return isPinOnServer(userPinList);
	}
	
	/**
	 * With no PIN URL configured the check passes for any user, even one without PINs. With a URL,
	 * an empty PIN list fails, as does empty server content. Otherwise the server's
	 * comma-separated list is compared exactly, without trimming: "A1,B2" matches user PIN "B2",
	 * but "A1, B2" yields " B2", which does not match.
	 */
	private boolean isPinOnServer(List<String> userPinList)
	{
		String updateUrl = config.getStringEntry(null, PropertieEntry.UPDATE_PIN_URL);
		if (StringUtil.isNullOrEmpty(updateUrl))
		{
			LOGGER.info("no update pin url configured (" + PropertieEntry.UPDATE_PIN_URL.getKey()
					+ ") - not checking pins");
			return true;
		}
		
		if (SHIListUtil.isNullOrEmpty(userPinList))
		{
			LOGGER.info("no user pins set so far - not checking for update");
			return false;
		}
		String stringPins = SHIUrlConnUtil.getURLContentAsString(updateUrl);
		if (StringUtil.isNullOrEmpty(stringPins))
		{
			return false;
		}
		else
		{
			List<String> serverPins = Arrays.asList(stringPins.split(","));
			for (String pin : userPinList)
			{
				if (serverPins.contains(pin)) return true;
			}
		} 
		return false;
	}
	
	
	/**
	 * Works as a toggle. With no download thread, it creates one, and run=true starts it while
	 * run=false discards it and deletes the target folder. With a thread already present, the call
	 * cancels: it marks the update aborted, interrupts and drops the thread, and deletes the
	 * folder. The three status flags are reset at the start on every path.
	 */
	public void startPatchProcess(boolean run)
	{
		LOGGER.debug("Application Update: Application Update was started over frontend");
		isUpdateAborted = false;
		isUpdateExecutionFailed = false;
		isSetupCalled = false;
		// The target folder lies under the "global.temp" setting, or under the JVM temp directory
		// if that setting is missing.
		final String destPath = config.getString("global.temp", System.getProperty("java.io.tmpdir"));
		final String destFolder = config.getStringEntry("", PropertieEntry.ONLINE_UPDATE_TARGET_FOLDER);
		String sourceUrl = config.getStringEntry("", PropertieEntry.ONLINE_UPDATE_DOWNLOAD_URL);
		final String sourceFile = getPatchName();
		// The connection is opened here on the caller's thread, before the download thread exists.
		final URLConnection connection = getURL(sourceUrl + sourceFile);
		if(resourceProvider.getDownLoadThread() == null)
		{
			LOGGER.debug("Application Update: create new thread");
			resourceProvider.setDownLoadThread(new Thread(new Runnable() {
				@Override
				public void run()
				{
					LOGGER.debug("Application Update: Thread was started");
					/*	Zielordner im Temp-Verzeichnis leeren bzw. neu anlegen.
					 * 	Jeder Schritt wird mit kurzer Pause wiederholt, 
					 * 	höchstens jedoch 5000 Millisekunden lang.*/
					if(FileUtil.exists(destPath + File.separator + destFolder)){
						// Each loop ends as soon as its step succeeds. After about 5000 ms it
						// stops retrying, and the download then runs whether or not the folder was
						// prepared.
						long startTime = new Date().getTime();
						while(!FileUtil.delDir(destPath + File.separator + destFolder) 
								&& ((new Date().getTime()) - startTime) <= 5000){ThreadUtil.sleep(100);}
						;
						startTime = new Date().getTime();
						while(!FileUtil.createDir(destFolder, destPath) 
								&& ((new Date().getTime()) - startTime) <= 5000){ThreadUtil.sleep(100);};
					}
					else
					{
						long startTime = new Date().getTime();
						while(!FileUtil.createDir(destFolder, destPath) 
								&& ((new Date().getTime()) - startTime) <= 5000){ThreadUtil.sleep(100);};
					}
					final String destSourceFile = sourceFile;
					LOGGER.debug("Application Update: Start download patch file");
					try {
						resourceProvider.downloadPatchFile(connection, destPath + File.separator + destFolder + File.separator + destSourceFile);
					} catch (IOException ioe) {
						// A failed download clears the running state and the thread reference and
						// removes the partial folder.
						isUpdateAborted = true;
						isUpdateAlreadyStarted = false;
						resourceProvider.getDownLoadThread().interrupt();
						resourceProvider.setDownLoadThread(null);
						FileUtil.delDir(destPath + File.separator + destFolder);
						return;
					}
					LOGGER.debug("Application Update: End download patch file");
					try{
					// A cancel from another call may have set isUpdateAborted while the download
					// ran. In that case the downloaded file is deleted instead of executed.
					if(resourceProvider.getDownLoadThread().isInterrupted() || isUpdateAborted)
					{
						LOGGER.debug("Application Update: Deleting patch folder");
						isUpdateAlreadyStarted = false;
						isUpdateAborted = true;
						resourceProvider.setDownLoadThread(null);
						FileUtil.delDir(destPath + File.separator + destFolder);
						LOGGER.debug("Application Update: Finish Interruped");
						return;
					}
						// Set before execution, so it stays true even if the setup then fails.
						isSetupCalled = true;
						// start the downloaded setup (and ignore output)
						try 
						{
							// Runs the downloaded file through the Windows command interpreter.
							// The path is quoted so that spaces in it survive.
							Process p = Runtime.getRuntime().exec("cmd /c \""+destPath + File.separator + destFolder + File.separator + destSourceFile+"\"");
							// Both output pipes are drained on their own threads, so a child
							// process that fills a pipe buffer cannot block waitFor indefinitely.
							drainStream(p.getErrorStream());
							drainStream(p.getInputStream());
							int statusCode = p.waitFor();
							// A non-zero exit code marks the execution as failed. The downloaded
							// folder is kept on this path.
							if (statusCode != 0)
							{
								LOGGER.error("Application update: Error when executing the batch file");
								isUpdateAlreadyStarted = false;
								isUpdateExecutionFailed = true;
								resourceProvider.setDownLoadThread(null);
								return;
							}
						}
						catch (IOException ioe) 
						{
							LOGGER.error("startPatchProcess::exe could not be started\n", ioe);
							isUpdateAlreadyStarted = false;
							isUpdateExecutionFailed = true;
							resourceProvider.setDownLoadThread(null);
							return;
						}
						// Records today in dd.MM.yyyy, the same format isOfflineDialogToShow
						// parses.
						resourceProvider.setLastUpdate(new SimpleDateFormat("dd.MM.yyyy").format(new Date()).toString());
						LOGGER.debug("Application Update: Downloaded patch file was executed");
						resourceProvider.setDownLoadThread(null);
						LOGGER.debug("Application Update: Finish OK");
						isUpdateAlreadyStarted = false;
						return;
					}catch(Exception e){
						LOGGER.debug("Application Update error: "+e);
					}
				}
			}));
			if(run){
				LOGGER.debug("Application Update: Start new thread");
				resourceProvider.getDownLoadThread().start();
			}
			else{
				LOGGER.debug("Application Update: 'Abbrechen' was clicked by the user after finishing download patch file");
				resourceProvider.setDownLoadThread(null);
				FileUtil.delDir(destPath + File.separator + destFolder);
			}
		}
		else
		{
			LOGGER.debug("Application Update: 'Abbrechen' was clicked by the user during downloading patch file");
			isUpdateAborted = true;
			resourceProvider.getDownLoadThread().interrupt();
			resourceProvider.setDownLoadThread(null);
			FileUtil.delDir(destPath + File.separator + destFolder);
		}
	}

	/**
	 * Reads and discards the stream until end of stream, then closes it. The daemon flag stops the
	 * thread from keeping the JVM alive.
	 */
	private static void drainStream(final InputStream in)
	{
		Thread drainThread = new Thread(new Runnable() {
			@Override
			public void run()
			{
				byte[] buffer = new byte[4096];
				try
				{
					while (in.read(buffer) != -1) {}
				}
				catch (IOException e)
				{
					LOGGER.debug("Application Update: process stream closed: " + e);
				}
				finally
				{
					try { in.close(); } catch (IOException e) {}
				}
			}
		});
		drainThread.setDaemon(true);
		drainThread.start();
	}

	/**
	 * Returns true, if there is a connection to the internet
	 */
	public boolean isOnline()
	{
		// The connection test runs only once; later calls return the cached value. A value set
		// through setOnline before the first call is overwritten by that test.
		if (!isOnlineInit)
		{
			isOnline = checkInternetConnection();
			
			isOnlineInit = true;
		}

		return isOnline;
	}
	
	public void setOnline(boolean isOnline)
	{
		this.isOnline = isOnline;
	}

	/**
	 * This method tries to create a URLConnection and it the connection was built correctly, the user is most
	 * propably online available, or the requested host is available.
	 */
	private boolean checkInternetConnection()
	{
		// The built-in default URL is used when the check-URL property is empty. Success means
		// that getURL connected and an input stream could be opened.
		String urlString = SHIGMBH;
		if (StringUtil.isNullOrEmpty(config.getStringEntry("", PropertieEntry.ONLINE_UPDATE_CHECK_URL)))
		{
			LOGGER.warn("No property with name 'onlineUpdate.isonline.url' found. Check online status with url: " + SHIGMBH);
		}
		else
		{
			urlString = config.getStringEntry("", PropertieEntry.ONLINE_UPDATE_CHECK_URL);
		}

		try
		{
			URLConnection connection = getURL(urlString);
			if (connection == null)
			{
				return false;
			}

			InputStream stream = connection.getInputStream();
			stream.close();
		}
		catch (final MalformedURLException e)
		{
			LOGGER.error("The url you have specified is malformed: " + urlString, e);

			return false;
		}
		catch (final IOException e)
		{
			LOGGER.error("No connection for url: " + urlString + " possible. May check for proxy settings!", e);

			return false;
		}

		return true;
	}
	
	public String getApplicationText()
	{
		return getResourceProvider().getTextFromServer(getURL(config.getStringEntry("", PropertieEntry.ONLINE_UPDATE_APP_DIALOG_URL)));
	}
	
	/**
	 * Whole mebibytes, truncated: a 3,000,000-byte file gives 2. A missing file has length 0, so
	 * it gives 0.
	 */
	public static long getCurrentValueOfDownloadedFile(String file)
	{
		long fileSize = new File(file).length();
		return (fileSize / 1048576);
	}
	
	public int getDownloadFileSize(String url)
	{
		// Returns 0 when no connection could be opened. An unknown length of -1 also gives 0
		// through integer division.
		URLConnection con = getURL(url);
		if(con != null)
		{
			int fileSize = con.getContentLength();
			return (fileSize / 1048576);
		}
		return 0;
	}
	
	/**
	 * Checks if the last update is older than the configured update interval
	 */
	public boolean isOfflineDialogToShow()
	{
		// The NO_LASTUPDATE marker is replaced with today's date, so a first run never reports the
		// interval as overdue.
		int iDateIntervale = config.getIntEntry("", PropertieEntry.ONLINE_UPDATE_INTERVAL);
		
		DateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
		Date date = new Date();
		if(resourceProvider.getLastUpdate().equals(NO_LASTUPDATE))
			resourceProvider.setLastUpdate(simpleDateFormat.format(date).toString());
		String sLastUpdateDate = resourceProvider.getLastUpdate();
		Date lastUpdateDate = null;
		try
		{
			lastUpdateDate = simpleDateFormat.parse(sLastUpdateDate);
		}
		catch (Exception e)
		{
			LOGGER.error("Could not parse the date string: " +sLastUpdateDate+" out of the .mod file", e);
			return false;
		}
		Date dateForUpdate = new Date();
		// the date that lies the configured interval in the past
		Calendar now = Calendar.getInstance();
		// The cutoff keeps the current time of day, while the parsed date is at midnight. With an
		// interval of 30, an update exactly 30 days ago is therefore already older than the cutoff
		// and returns true.
		now.add(Calendar.DATE, -iDateIntervale);
		dateForUpdate = now.getTime();
		
		if (lastUpdateDate.compareTo(dateForUpdate) < 0)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true if on start the offline dialog (when offline) or the update dialog (when online) is to be shown
	 */
	public boolean isAutoStartDialogToShow()
	{
		// Only applies while isAutoUpdateInit is false. When offline it checks the update
		// interval; when online it checks for an update. The repeated isOnline calls reuse the
		// cached value.
		if(!isAutoUpdateInit)
		{
			if(!isOnline() && isOfflineDialogToShow())
				return true;
			else if (isOnline() && isApplicationUpdateAvailable())
				return true;
		}
		return false;
	}
	
	/**
	 * When both proxy values are set, the connection goes through an HTTP proxy whose port is
	 * parsed from the stored string. Caching is disabled, a fixed browser User-Agent is sent, and
	 * the connection is made immediately. Any exception gives null, so callers must check for
	 * null.
	 */
	public HttpURLConnection getURL(String url)
	{
		try{
			LOGGER.debug("getURL(url): Checking if proxy settings are available");
			if(proxyConfig.isProxyAvailable())
			{
				String pServer = proxyConfig.getProxyServer();
				int pPort = SHIConvertUtil.atoi_static(proxyConfig.getProxyPort().trim());
				
				LOGGER.debug("There are proxy settings available. Proxy-Server: "+pServer+", Proxy-Port: "+pPort);
				
				SocketAddress proxyAddr = new InetSocketAddress(pServer, pPort);
				Proxy proxy = new Proxy(Proxy.Type.HTTP, proxyAddr);
		        HttpURLConnection urlConnection = (HttpURLConnection)new URL(url).openConnection(proxy);
		        LOGGER.debug("Successfully opened Proxy-Connection: "+urlConnection);
		        urlConnection.setUseCaches(false);
		        urlConnection.setRequestProperty("User-Agent" , "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.11 (KHTML, like Gecko) Chrome/23.0.1271.95 Safari/537.11");
		        urlConnection.connect();
		        return urlConnection;
			}
			else
			{
				LOGGER.debug("No proxy settings available. Use the normal URL informations.");
				HttpURLConnection urlConnection = (HttpURLConnection)new URL(url).openConnection();
				LOGGER.debug("Successfully opened URL-Connection: "+urlConnection);
				urlConnection.setUseCaches(false);
		        urlConnection.setRequestProperty("User-Agent" , "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.11 (KHTML, like Gecko) Chrome/23.0.1271.95 Safari/537.11");
		        urlConnection.connect();
		        return urlConnection;
			}
		}catch(Exception e){
			LOGGER.error("There was an error while creating and opening the URL connection: "+url, e);
			return null;
		}
	}
	 
	public boolean isOnlineDialogVisible()
	{
		return isOnlineDialogVisible;
	}

	public void showOnlineDialog()
	{
		isOnlineDialogVisible = true;
	}

	public void hideOnlineDialog()
	{
		isOnlineDialogVisible = false;
	}
	
	public boolean isOfflineDialogVisible()
	{
		return isOfflineDialogVisible;
	}

	public void showOfflineDialog()
	{
		isOfflineDialogVisible = true;
	}

	public void hideOfflineDialog()
	{
		isOfflineDialogVisible = false;
	}

	public IConfigurationServiceProvider getConfig()
	{
		return config;
	}

	public void setConfig(IConfigurationServiceProvider config)
	{
		// Only the first assignment takes effect and later calls are ignored. The configuration
		// reaches the resource provider and the proxy config only here, so a provider set
		// afterwards through setResourceProvider does not receive it.
		if (this.config == null) 
		{
			this.config = config;
			resourceProvider.setConfig(config);
			proxyConfig.setConfig(config);
		}
	}

	public boolean isUpdateAlreadyStarted()
	{
		return isUpdateAlreadyStarted;
	}

	public void setUpdateAlreadyStarted(boolean isUpdateAlreadyStarted)
	{
		this.isUpdateAlreadyStarted = isUpdateAlreadyStarted;
	}

	public boolean isUpdateAborted()
	{
		return isUpdateAborted;
	}

	public void setUpdateAborted(boolean isUpdateAborted)
	{
		this.isUpdateAborted = isUpdateAborted;
	}

	public boolean isUpdateExecutionFailed()
	{
		return isUpdateExecutionFailed;
	}

	public void setUpdateExecutionFailed(boolean isUpdateExecutionFailed)
	{
		this.isUpdateExecutionFailed = isUpdateExecutionFailed;
	}

	public OnlineResourceProvider getResourceProvider()
	{
		return resourceProvider;
	}

	public void setResourceProvider(OnlineResourceProvider resourceProvider)
	{
		this.resourceProvider = resourceProvider;
	}

	public ProxyConfig getProxyConfig()
	{
		return proxyConfig;
	}

	public void setProxyConfig(ProxyConfig proxyConfig)
	{
		this.proxyConfig = proxyConfig;
	}

	public boolean isAutoUpdateInit()
	{
		return isAutoUpdateInit;
	}

	public void setAutoUpdateInit(boolean isAutoUpdateInit)
	{
		this.isAutoUpdateInit = isAutoUpdateInit;
	}

	public boolean isSetupCalled()
	{
		return isSetupCalled;
	}

	public void setSetupCalled(boolean isSetupCalled)
	{
		this.isSetupCalled = isSetupCalled;
	}
	
	public String getPatchName()
	{
		// Falls back to the configured template, which may still contain %VERSION% if probing has
		// not resolved a name.
		if(!StringUtil.isNullOrEmpty(this.patchName))
			return this.patchName;
		return config.getStringEntry("", PropertieEntry.ONLINE_UPDATE_PATCH_NAME);
	}
	public boolean savePinCodes()
	{
		// Reads the comma-separated "pincode" parameter and saves it only if isPinOnServer accepts
		// it. With no PIN URL configured, any input is accepted and saved.
		String enteredPinCodes = modelFacade.getParamModel().getParam("pincode");
		List<String> pinCodes = Arrays.asList(enteredPinCodes.split(","));
		boolean isPinValid = isPinOnServer(pinCodes);
		if (isPinValid)
		{
			UpdatePinAuthenticator.savePinCodes(pinCodes, config);
			// Re-arms the automatic check so that the next refresh looks for an update with the
			// new PINs.
			isAutoShowDialogChecked = false;
			return true;
		}
		return false;
	}
}
