package com.seldetia.solrbrowser.control.onlineupdate.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.util.impl.SHIUserModUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URLConnection;

/**
 * This class provide all methodes for updating the application from the webservice resource
 */
public class OnlineResourceProvider
{

  private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(OnlineResourceProvider.class);
  /**
   * The thread performing the download; the download stops when it is null or interrupted
   */
  private Thread downLoadThread = null;
  /**
   * Must be set through setConfig before any version, last-update or disabled-flag method is
   * called, since those methods read it directly.
   */
  private IConfigurationServiceProvider config;

  /**
   * A getter method for the application version. The version is read from the configuration property or, if that is
   * not set, from the configured version file.
   *
   * @return Version :: the local version, or a version built from "NO_VERSIONKEY" if none is found
   */
  public Version getApplicationVersion()
  {
    String version = config.getStringEntry("", PropertieEntry.ONLINE_UPDATE_VERSION);
    if (!StringUtil.isNullOrEmpty(version))
    {
      return new Version(version);
    }

    String versionFile = config.getStringEntry("", PropertieEntry.ONLINE_UPDATE_VERSION_FILE);

    version = FileUtil.getFileContent(versionFile);

    if (!StringUtil.isNullOrEmpty(version))
    {
      return new Version(version);
    }

    LOGGER.error("Neither property with name 'ONLINE_UPDATE_VERSION' found nor a version in file " + versionFile 
            + ". Check onlineupdate.properties!");

    // "NO_VERSIONKEY" is the marker returned by every failed version lookup in this class.
    return new Version("NO_VERSIONKEY");
  }

  /**
   * A getter method for the online version. The version is read from the first line of the remote resource.
   *
   * @param con
   */
  public Version getOnlineVersion(URLConnection con)
  {
    if (con != null)
    {
      BufferedReader in = null;
      Version version = null;

      try
      {
        in = new BufferedReader(new InputStreamReader(con.getInputStream()));

        // Only the first line of the response is used as the version.
        String onlineVersion = in.readLine();

        version = new Version(onlineVersion);

        in.close();
      }
      catch (IOException e)
      {
        // if no version number could be found on the server the method returns a version that marks an error
        version = new Version("NO_VERSIONKEY");
      }
      catch (Exception e)
      {
        // Any other failure also produces the marker version, so a non-null connection always
        // yields a Version object.
        LOGGER.debug("Could not load the file for the specified URL");
        version = new Version("NO_VERSIONKEY");
      }

      return version;
    }
    else
    {
      return new Version("NO_VERSIONKEY");
    }
  }

  /**
   * This method downloads the patch file from the online server to the given local path. If the download thread is
   * unset or interrupted, the download is stopped.
   *
   * @param con
   * @param psLocalPatch
   */
  public void downloadPatchFile(URLConnection con, String psLocalPatch) throws IOException
  {
    // A null connection does nothing and creates no file.
    if (con != null)
    {
      try
      {
        InputStream zipIn = con.getInputStream();
        File f = new File(psLocalPatch);
        // Parent directories are created first so the output stream can open a path inside a new
        // directory.
        f.getParentFile().mkdirs();

        FileOutputStream fOs = new FileOutputStream(psLocalPatch);

        byte[] buffer = new byte[1024];
        int count;

        // read returns -1 at end of stream. The thread check runs before each chunk of up to 1024
        // bytes is written, so stopping leaves a partial file on disk.
        while ((count = zipIn.read(buffer)) >= 0)
        {
          // stop when the download thread was removed or interrupted
          if (getDownLoadThread() == null || getDownLoadThread().isInterrupted())
          {
            LOGGER.debug("Application Update: Stop downloading patch file");
            break;
          }
          fOs.write(buffer, 0, count);
        }
        // empty buffer to file
        fOs.flush();
        fOs.close();
        zipIn.close();
      }
      catch (IOException ioe)
      {
        LOGGER.error("Error downloading the patch file: " + psLocalPatch, ioe);
        // The error is rethrown after logging, so a failed download reaches the caller while a
        // stopped one returns normally.
        throw ioe;
      }
    }
  }

  /**
   * A method for delete the temp directory, the recursion finds any file in the directory. (File and Folder are
   * equivalent in the java framework)
   *
   * @param dir
   *
   * @return boolean
   */
  public boolean deleteDir(File dir)
  {
    // Children are deleted depth-first. The first failure returns false and leaves the remaining
    // entries in place. A plain file skips straight to its own delete.
    if (dir.isDirectory())
    {
      String[] children = dir.list();
      for (int i = 0; i < children.length; i++)
      {
        boolean success = deleteDir(new File(dir, children[i]));
        if (!success)
        {
          return false;
        }
      }
    }

    // at least directory are empty
    return dir.delete();
  }

  /**
   * This method get text from server and return them.
   *
   * @param con
   *
   * @return String
   */
  public String getTextFromServer(URLConnection con)
  {
    BufferedReader in = null;
    try
    {
      LOGGER.debug("getTextFromServer :: Connection :: " + con);
      if (con != null)
      {
        in = new BufferedReader(new InputStreamReader(con.getInputStream()));

        String textFromServerFile = "";

        textFromServerFile = in.readLine();

        String tmpString = "";

        // Lines after the first are joined without separators, and reading stops at the first
        // empty line or end of stream. For example, lines "a", "b", "", "c" give "ab".
        while (true)
        {
          tmpString = in.readLine();
          if (StringUtil.isNullOrEmpty(tmpString))
          {
            break;
          }
          textFromServerFile += tmpString;
        }

        LOGGER.debug("getTextFromServer :: Ready");

        in.close();

        return textFromServerFile;
      }
      else
      {
        return "";
      }
    }
    catch (MalformedURLException me)
    {
      LOGGER.debug("getTextFromServer :: ME Error :: " + me);
      return "";
    }
    catch (IOException ioe)
    {
      LOGGER.debug("getTextFromServer :: IO Error :: " + ioe);
      return "";
    }
    catch (Exception e)
    {
      LOGGER.debug("getTextFromServer :: Exception :: " + e);
      return "";
    }
  }


  /**
   * Sets the last update
   *
   * @param psDate
   */
  public void setLastUpdate(String psDate)
  {
    // The last-update value and the disabled flag are stored as user strings under the
    // ONLINE_UPDATE_PROXY_CONFIG entry.
    SHIUserModUtil.setUserString(config.getStringEntry("", PropertieEntry.ONLINE_UPDATE_PROXY_CONFIG), "lastUpdate", psDate);
  }

  public String getLastUpdate()
  {
    return SHIUserModUtil.getUserString(config.getStringEntry("", PropertieEntry.ONLINE_UPDATE_PROXY_CONFIG), "lastUpdate", "NO_LASTUPDATE");
  }

  /**
   * Sets if the update is disabled
   *
   * @param isDisabled
   */
  public void setIsUpdateDisabled(boolean isDisabled)
  {
    String disabled = (new Boolean(isDisabled)).toString();
    SHIUserModUtil.setUserString(config.getStringEntry("", PropertieEntry.ONLINE_UPDATE_PROXY_CONFIG), "updateDisabled", disabled);
  }

  public boolean getIsUpdateDisabled()
  {
    String disabled = SHIUserModUtil.getUserString(config.getStringEntry("", PropertieEntry.ONLINE_UPDATE_PROXY_CONFIG), "updateDisabled", "false");

    // A missing or empty value means updates are enabled. Any value other than "true", ignoring
    // case, also counts as enabled.
    if (StringUtil.isNullOrEmpty(disabled))
    {
      return false;
    }

    return Boolean.parseBoolean(disabled);
  }

  public IConfigurationServiceProvider getConfig()
  {
    return config;
  }

  public void setConfig(IConfigurationServiceProvider configService)
  {
    this.config = configService;
  }

  public Thread getDownLoadThread()
  {
    return this.downLoadThread;
  }

  public void setDownLoadThread(Thread value)
  {
    this.downLoadThread = value;
  }
}
