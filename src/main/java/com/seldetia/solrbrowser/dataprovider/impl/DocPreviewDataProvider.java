package com.seldetia.solrbrowser.dataprovider.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.IDocumentController;
import com.seldetia.solrbrowser.control.resource.IResourceController;
import com.seldetia.solrbrowser.control.resource.exception.ResourceException;
import com.seldetia.solrbrowser.dataprovider.IDataProvider;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * This dataprovider is only for special urls that point to preview documents. The content is created from a template
 * whose placeholders are replaced with the field values of the document and its preview text.
 */
public class DocPreviewDataProvider implements IDataProvider
{
  /** the Logger for this class */
  private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(DocPreviewDataProvider.class);

  /** global Properties for this class */
  private static final String PROPERTY_PREFIX = "com.seldetia.solrbrowser.docpreview.";

  /** the name of the file that is used as template */
  private static final String PROPERTY_TEMPLATE_FILEPATH = PROPERTY_PREFIX + "TEMPLATE_FILEPATH";

  /** the name of the placeholder to replace with the preview text */
  private static final String PROPERTY_PREVIEW_TEXT_PLACEHOLDER = PROPERTY_PREFIX + "PREVIEW_TEXT_PLACEHOLDER";

  /** the prefix that is contained in the source value to recognize (and handle) this type */
  private static final String PROPERTY_HANDLE_SOURCE_PREFIX = PROPERTY_PREFIX + "HANDLE_SOURCE.PREFIX";

  /** the default value of the prefix that is contained in the source value to recognize (and handle) this type */
  private static final String PROPERTY_HANDLE_SOURCE_PREFIX_DEFAULT = "previewDoc/";

  /** the default value of the name of the placeholder to replace with the preview text */
  private static final String PREVIEW_TEXT_PLACEHOLDER_DEFAULT = "PREVIEWTEXT";

  /** the global configuration */
  private IConfigurationServiceProvider config = null;

  /** the ressource controller to get the preview text */
  private IResourceController resCtrl = null;

  /** the document controller to get the metadata */
  private IDocumentController docCtrl = null;

  /**
   * Setter for the config, necessary initialization.
   * 
   * @param config the {@link IConfigurationServiceProvider}
   */
  public void setConfig(IConfigurationServiceProvider config)
  {
    // Must be set before any other call; every public method reads the handled prefix or the
    // encoding from it.
    this.config = config;
  }

  /**
   * Setter for the ressource controller, necessary initialization.
   * 
   * @param resCtrl the {@link IResourceController}
   */
  public void setResCtrl(IResourceController resCtrl)
  {
    this.resCtrl = resCtrl;
  }

  /**
   * Setter for the document controller, necessary initialization.
   * 
   * @param docCtrl the {@link IDocumentController}
   */
  public void setDocCtrl(IDocumentController docCtrl)
  {
    this.docCtrl = docCtrl;
  }

  /**
   * @see com.seldetia.solrbrowser.dataprovider.IDataProvider#getResourceStream(java.lang.String)
   */
  @Override
  public InputStream getResourceStream(String source)
  {
    // Null from getTextContent is passed on as null, not as an empty stream.
    String content = getTextContent(source);
    if (content == null)
    {
      return null;
    }
    String encoding = this.config.getString("global.documentEncoding", "UTF-8");
    // Encoded with the same global.documentEncoding that is used to read preview files; an unknown
    // charset name makes Charset.forName throw.
    return new ByteArrayInputStream(content.getBytes(Charset.forName(encoding)));
  }

  /**
   * @see com.seldetia.solrbrowser.dataprovider.IDataProvider#getTextContent(java.lang.String)
   */
  @Override
  public String getTextContent(String docUrl)
  {
    // only urls starting with the configured prefix are handled
    String handleUrlPrefix = this.config.getString(PROPERTY_HANDLE_SOURCE_PREFIX, PROPERTY_HANDLE_SOURCE_PREFIX_DEFAULT);
    // A null url is never handled. With the default prefix, "previewDoc/abc" gives the document
    // name "abc", and its preview text is read from "abc.preview".
    if (docUrl != null && docUrl.startsWith(handleUrlPrefix))
    {
      // Get the file part of Url as File parameter
      String docFileName = docUrl.substring(handleUrlPrefix.length());
      // A url that equals the prefix exactly leaves an empty name and yields null.
      if (StringUtil.isNullOrEmpty(docFileName))
      {
        LOGGER.error("getContent: no docFileName!");
        return null;
      }

      // Get the template content
      String fileContent = getTemplate();
      if (StringUtil.isNullOrEmpty(fileContent))
      {
        LOGGER.warn("getContent: empty template!");
        // not possible to replace placeholders
        return StringUtil.getStringInstance(fileContent);
      }

      // Create the replacements from the field map of the document
      final Map<String, String> placeholderMap = createPlaceholderMap(docFileName);
      // Tells the replacement whether a placeholder has a non-empty value. Keys are compared
      // lowercased and each answer is cached after its first lookup.
      Map<String, Boolean> snippetMap = new HashMap<String, Boolean>()
      {
        private static final long serialVersionUID = 6605788225883842687L;

        @Override
        public Boolean get(Object key)
        {
          // case-insensitive
          String sKey = ((String) key).toLowerCase();
          if (containsKey(sKey))
          {
            return super.get(sKey);
          }
          // For the preview placeholder this lookup reads the preview file; a non-empty text is
          // then cached in placeholderMap, so the replacement does not read it again.
          Boolean value = new Boolean(!StringUtil.isNullOrEmpty(placeholderMap.get(key)));
          put(sKey, value);
          return value;
        }
      };
      return StringUtil.replacePlaceholders(fileContent, placeholderMap, snippetMap, false);
    }
    else
    {
      LOGGER.info("docUrl " + docUrl + " not handled");
    }
    return null;
  }

  /**
   * @see com.seldetia.solrbrowser.dataprovider.IDataProvider#docExists(java.lang.String)
   */
  @Override
  public boolean docExists(String src)
  {
    String handleUrlPrefix = this.config.getString(PROPERTY_HANDLE_SOURCE_PREFIX, PROPERTY_HANDLE_SOURCE_PREFIX_DEFAULT);
    // Only the prefix is checked; the template, the document fields and the preview file need not
    // exist.
    return (src != null && src.startsWith(handleUrlPrefix));
  }

  /**
   * Create the handler, that returns the replacements.
   * 
   * @param docFileName the source ID
   * @return the handler
   */
  private Map<String, String> createPlaceholderMap(final String docFileName)
  {
    // Preview Text Placeholder, its value is loaded on first access
    final String previewPlaceholder = this.config.getString(PROPERTY_PREVIEW_TEXT_PLACEHOLDER, PREVIEW_TEXT_PLACEHOLDER_DEFAULT).toLowerCase();
    // Keys are stored lowercased. Lookups ignore case, and the preview text is loaded only on the
    // first lookup of its placeholder.
    final Map<String, String> placeholderMap = new HashMap<String, String>()
    {
      private static final long serialVersionUID = 293977827576654932L;

      @Override
      public String get(Object key)
      {
        // case-insensitive
        String sKey = ((String) key).toLowerCase();
        if (containsKey(sKey))
        {
          return super.get(sKey);
        }
        String value = null;
        if (previewPlaceholder.equals(sKey))
        {
          value = getPreviewText(docFileName);
        }
        // An empty or missing preview text is not cached, so every later lookup tries the resource
        // again.
        if (!StringUtil.isNullOrEmpty(value))
        {
          put(sKey, value);
          return value;
        }

        // fall back to the value stored under the original key
        return super.get(key);
      }

    };

    // get the fieldMap for the document from the document controller
    Map<String, List<Object>> fieldMap = this.docCtrl.getFieldMap(docFileName);
    // Without a field map only the preview placeholder can be resolved.
    if (fieldMap != null)
    {
      // A field whose lowercased name equals the preview placeholder is stored first, so its value
      // wins and the preview file is never read.
      for (Map.Entry<String, List<Object>> entry : fieldMap.entrySet())
      {
        List<Object> values = entry.getValue();
        // Only the first value of a multivalued field is used, e.g. [a, b] gives "a".
        if (values != null && values.size() >= 1 && values.get(0) != null)
        {
          placeholderMap.put(entry.getKey().toLowerCase(), values.get(0).toString());
        }
        else
        {
          // A field without a usable value still gets an entry, with an empty value whose snippet
          // flag is false.
          placeholderMap.put(entry.getKey().toLowerCase(), "");
        }
      }
    }
    return placeholderMap;
  }

  /**
   * Get the content of the template file. @Hook - allows extension in derived classes
   * 
   * @return the template content
   */
  protected String getTemplate()
  {
    String templateFileName = this.config.getString(PROPERTY_TEMPLATE_FILEPATH);
    // The template path has no default; without it every handled url skips placeholder
    // replacement.
    if (StringUtil.isNullOrEmpty(templateFileName))
    {
      LOGGER.error("getTemplate: could not get template file name from properties");
      return null;
    }
    String fileContent = FileUtil.getFileContent(templateFileName);
    if (StringUtil.isNullOrEmpty(fileContent))
    {
      LOGGER.warn("getTemplate: empty file content of template: " + templateFileName);
    }
    return fileContent;
  }

  /**
   * Get the content of the preview text for the specified source ID.
   * 
   * @param docFileName the source ID
   * @return the content of preview text
   */
  private String getPreviewText(String docFileName)
  {
    // check the docFileName
    if (StringUtil.isNullOrEmpty(docFileName))
    {
      LOGGER.error("getPreviewText: empty docFileName");
      return null;
    }
    // The preview text is a separate resource named after the document plus ".preview".
    docFileName = docFileName + ".preview";

    // get the file stream
    InputStream is = null;
    try
    {
      is = this.resCtrl.getResource(docFileName);
    }
    catch (ResourceException e)
    {
      LOGGER.error("getPreviewText: could not get ressource " + docFileName, e);
      return null;
    }
    if (is == null)
    {
      LOGGER.error("getPreviewText: could not get ressource " + docFileName);
      return null;
    }
    String encoding = this.config.getString("global.documentEncoding", "UTF-8");

    // convert into string
    try
    {
      return IOUtils.toString(is, encoding);
    }
    catch (IOException e)
    {
      LOGGER.error("exception reading resource " + docFileName, e);
    }
    finally
    {
      // Closed whether or not reading succeeded; a read failure yields null.
      IOUtils.closeQuietly(is);
    }
    return null;
  }

}
