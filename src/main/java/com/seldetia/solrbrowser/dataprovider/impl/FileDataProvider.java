/*
 * Finds files for a source string by trying an ordered list of base directories and taking the
 * first match. The list comes either from init(String), as a single root, or from init with a
 * configuration, which reads PATHS_TO_SEARCH or falls back to four defaults. When no list is set
 * yet, getPaths runs that configuration init lazily with the model facade's configuration. Every
 * lookup turns slashes and backslashes in the source into the platform separator and uses an
 * absolute source as it is instead of joining it to a base path. getResourceStream,
 * getResourcePath, docExists and getFileSize share this lookup, and getTextContent reads the
 * stream that is found.
 */
package com.seldetia.solrbrowser.dataprovider.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.printmanager.impl.PrintManagerDocGenController;
import com.seldetia.solrbrowser.dataprovider.IDataProvider;
import com.seldetia.solrbrowser.model.IModelFacadeRead;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.regex.Matcher;

import org.apache.commons.io.IOUtils;

public class FileDataProvider implements IDataProvider
{

  private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(FileDataProvider.class);
  /**
   * Base directories tried in order. After homogenizePath each non-empty entry ends with the file
   * separator, so a relative source can be appended directly.
   */
  private String[] pathsToSearch;
  /**
   * Supplies the configuration when init gets null and when getPaths initializes lazily.
   */
  private IModelFacadeRead modelFacade;

  public IModelFacadeRead getModelFacade()
  {
    return modelFacade;
  }

  public void setModelFacade(IModelFacadeRead modelFacade)
  {
    this.modelFacade = modelFacade;
  }

  private IConfigurationServiceProvider getConfig()
  {
    // Null when no model facade is set, and lazy initialization then has no configuration.
    return getModelFacade() != null ? getModelFacade().getConfiguration() : null;
  }

  public void init(IConfigurationServiceProvider config)
  {
    // A null argument falls back to the model facade's configuration.
    if (config == null)
    {
      config = getConfig();
    }
    if (config == null)
    {
      LOGGER.error("empty config");
    }

    this.pathsToSearch = config.getStringArray("com.seldetia.solrbrowser.dataprovider.file.PATHS_TO_SEARCH");
    // An absent or empty configured list is replaced by four fixed entries, built from
    // configuration replacements and from lookups with defaults.
    if (this.pathsToSearch == null || this.pathsToSearch.length < 1)
    {
      this.pathsToSearch = new String[4];
      this.pathsToSearch[0] = config.doReplacements(null, "%APPDIR%");
      this.pathsToSearch[1] = config.doReplacements(null, "%APPDIR%\\..\\collections");
      this.pathsToSearch[2] = config.getString("rootpath.server.core.ddb", "%COL%\\");
      this.pathsToSearch[3] = config.getString("global.temp", "%TEMP%");
    }
    // The field is already set here, so getPaths does not re-enter init; each entry is normalized
    // in place.
    for (int i = 0; i < this.getPaths().length; i++)
    {
      this.pathsToSearch[i] = this.homogenizePath(this.pathsToSearch[i]);
    }
  }

  /**
   * initializes FileDataProvider with rootPath as the only path to search
   * 
   * @param rootPath the path to search in
   */
  public void init(String rootPath)
  {
    // Replaces any earlier list, and the single path is normalized like the configured ones.
    this.pathsToSearch = new String[] { this.homogenizePath(rootPath) };
  }

  /**
   * correct path for windows and linux and also end with a file separator
   * 
   * @param path the path to correct
   * @return the corrected path, or path itself if it is null or empty
   */
  private String homogenizePath(String path)
  {
    if (StringUtil.isNullOrEmpty(path))
    {
      return path;
    }
    String fileSeparator = System.getProperty("file.separator");
    // quoteReplacement is needed because a backslash separator would otherwise be read as an
    // escape in the replacement. Example on Linux: 'data\col' becomes 'data/col/' once the
    // trailing separator is added. Each slash is replaced singly, so doubled separators stay
    // doubled.
    path = path.replaceAll("[/\\\\]", Matcher.quoteReplacement(fileSeparator));

    if (!path.endsWith(fileSeparator))
    {
      path = path + fileSeparator;
    }
    return path;
  }

  @Override
  public InputStream getResourceStream(String source)
  {
    InputStream inputStream = null;

    for (String pathToSearch : this.getPaths())
    {
      try
      {
        // The '+' collapses runs of mixed separators into one; for example, 'a//b\c' becomes
        // 'a/b/c' on Linux. The source must be non-null.
        String homogenizedSource = source.replaceAll("[/\\\\]+", Matcher.quoteReplacement(System.getProperty("file.separator")));
        String resourcePath = homogenizedSource;
        // An absolute source ignores the base path, so each iteration checks the same file.
        if (!FileUtil.isAbsolutePath(homogenizedSource))
        {
          resourcePath = pathToSearch + homogenizedSource;
        }
        LOGGER.info(MessageFormat.format("Trying to fetch document ''{0}'' from ''{1}''.", source, resourcePath));
        // Only files that FileUtil.getSize reports as larger than zero are opened; an empty file
        // is skipped and the next path is tried. The caller owns the returned stream and must
        // close it.
        if (FileUtil.getSize(new File(resourcePath)) > 0)
        {
          inputStream = new FileInputStream(resourcePath);
          return inputStream;
        }
        LOGGER.debug("File " + source + " is empty");
      }
      catch (FileNotFoundException e)
      {
        // Reached when opening fails after the size check; the search goes on with the next path.
        LOGGER.debug("No File found under:" + pathToSearch + source.replaceAll("[/\\\\]+", Matcher.quoteReplacement(System.getProperty("file.separator"))));
      }
    }

    // A second pass, reached only when no base path held a non-empty file, looks in the printing
    // folder under each base path. The field can be used directly because the getPaths call above
    // has already filled it.
    for (String pathToSearch : this.pathsToSearch)
    {
      try
      {
        String homogenizedSource = source.replaceAll("[/\\\\]+", Matcher.quoteReplacement(System.getProperty("file.separator")));
        // Base path, PRINTING_FOLDER_NAME and source are joined as they are, whether or not the
        // source is absolute.
        String printPath = pathToSearch + PrintManagerDocGenController.PRINTING_FOLDER_NAME + homogenizedSource;

        if (FileUtil.getSize(new File(printPath)) > 0)
        {
          inputStream = new FileInputStream(printPath);
          return inputStream;
        }
      }
      catch (FileNotFoundException e)
      {
        LOGGER.debug("No File found under:" + pathToSearch + PrintManagerDocGenController.PRINTING_FOLDER_NAME + source.replaceAll("[/\\\\]+", Matcher.quoteReplacement(System.getProperty("file.separator"))));
      }
    }

    // Null when neither pass found a non-empty file.
    return null;
  }

  public String getResourcePath(String source)
  {
    // Unlike getResourceStream, existence alone is enough here: an empty file counts, and the
    // printing folder is not searched.
    for (String pathToSearch : this.getPaths())
    {
      try
      {
        String homogenizedSource = source.replaceAll("[/\\\\]+", Matcher.quoteReplacement(System.getProperty("file.separator")));
        if (FileUtil.isAbsolutePath(homogenizedSource))
        {
          File f = new File(homogenizedSource);
          if (f.exists())
          {
            return homogenizedSource;
          }
        }
        else
        {
          File f = new File(pathToSearch + homogenizedSource);
          if (f.exists())
          {
            return pathToSearch + homogenizedSource;
          }
        }

      }
      catch (Exception e)
      {
        LOGGER.debug("No File found under:" + pathToSearch + source.replaceAll("[/\\\\]+", Matcher.quoteReplacement(System.getProperty("file.separator"))));
      }
    }
    return null;
  }

  protected String[] getPaths()
  {
    // Initializes lazily from the model facade's configuration on first use.
    if (this.pathsToSearch == null)
    {
      this.init(getConfig());
    }
    return this.pathsToSearch;
  }

  @Override
  public boolean docExists(String src)
  {
    // Same lookup as getResourcePath, reduced to a boolean, so empty files count as existing.
    for (String pathToSearch : this.getPaths())
    {
      LOGGER.info("Search file in base path " + pathToSearch);
      try
      {
        String homogenizedSource = src.replaceAll("[/\\\\]+", Matcher.quoteReplacement(System.getProperty("file.separator")));

        if (FileUtil.isAbsolutePath(homogenizedSource))
        {
          File file = new File(homogenizedSource);
          if (file.exists())
          {
            return true;
          }
        }
        else
        {
          File file = new File(pathToSearch + homogenizedSource);
          if (file.exists())
          {
            return true;
          }
        }

      }
      catch (Exception e)
      {
        LOGGER.debug("No File found under:" + pathToSearch + src.replaceAll("[/\\\\]+", Matcher.quoteReplacement(System.getProperty("file.separator"))));
      }
    }

    return false;
  }

  @Override
  public String getTextContent(String source)
  {
    // A missing file and an empty file both give an empty string, because getResourceStream skips
    // empty files.
    InputStream stream = this.getResourceStream(source);
    if (stream == null)
    {
      return "";
    }
    String content = "";
    try
    {
      // The content is always decoded as UTF-8, whatever the configured document encoding. On a
      // read error the empty string is returned, and the stream is still closed.
      content = IOUtils.toString(stream, "UTF-8");
    }
    catch (Exception e)
    {
      LOGGER.error("getTextContent::retrieving text content from source " + source + "failed");
    }
    finally
    {
      IOUtils.closeQuietly(stream);
    }
    return content;
  }

  @Override
  public long getFileSize(String source)
  {
    File file = null;
    // Returns the length of the first existing candidate, which can be 0 for an empty file even
    // though getResourceStream skips such files; returns -1 when no candidate exists.
    for (String pathToSearch : this.getPaths())
    {
      String homogenizedSource = source.replaceAll("[/\\\\]+", Matcher.quoteReplacement(System.getProperty("file.separator")));

      if (FileUtil.isAbsolutePath(homogenizedSource))
      {
        file = new File(homogenizedSource);
      }
      else
      {
        file = new File(pathToSearch + homogenizedSource);
      }

      if (file != null && file.exists())
      {
        return file.length();
      }
    }

    return -1;
  }

}
