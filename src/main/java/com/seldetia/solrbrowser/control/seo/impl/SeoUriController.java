/*
 * Maps between SEO document paths and normal URIs using two mirrored string tables, and rewrites
 * an incoming SEO URI into a link to a document page. refreshTables reads a pipe-separated file,
 * whose path comes from the configuration provider, and then replaces both tables. createNormalUri
 * takes a URI and uses seoUriPattern to pick the context path, document part and session suffix
 * out of its path. It looks the document part up through the overridable getUriBySeo, builds a
 * page link carrying the result as docId, and re-attaches the query and fragment. The
 * configuration provider must be set before refreshTables can load anything.
 */
package com.seldetia.solrbrowser.control.seo.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.seo.ISeoUriController;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class SeoUriController implements ISeoUriController
{
    /***
     * The Logger
     */
    private final static ISHILogger LOGGER = ShiLoggerFactory.getLogger(SeoUriController.class);

    /**
     * The name of the property containing the filepath where it can find the key value mapping
     */
    private final static String PROPERTY_PREFIX = SeoUriController.class.getName() + ".";
    /**
     * Key read by refreshTables; its configured value is opened as a file path.
     */
    private final static String PROPERTY_SEO_FILENAME = PROPERTY_PREFIX + "file_name";

    /**
     * Public, static and mutable, so it is shared by this class and every subclass. The subclass's
     * static initializer reassigns it, which changes the pattern built by instances constructed
     * later and the prefix test in resolveNormalUri.
     */
    public static String SEO_URL_PREFIX = "showdoc";

    /**
     * Group 1 is the context path, group 2 the document part after the prefix and its required
     * slash, and group 3 an optional ;jsessionid suffix. For /app/showdoc/a/b/ the groups are
     * /app, a/b (the trailing slash is dropped) and absent. /app/showdoc, with no slash after the
     * prefix, does not match.
     */
    protected Pattern seoUriPattern = Pattern.compile("(.*?)/?" +
            Pattern.quote(SEO_URL_PREFIX) +
            "/(?:(.*?)/{0,1}){0,1}(;jsessionid=.*){0,1}$");

    /**
     * The xhtml document file for showing a document
     */
    protected String docFile = "xhtml/document.jsf";

    /******************************************************************************************************************
     * Members / Properties
     ******************************************************************************************************************/

    private IConfigurationServiceProvider configurationServiceProvider = null;

    /**
     * The uri-table<br/>
     * <b>syntax => table['key'] = 'value'</b><br/>
     * The key is the normal URI, and the value is the SEO-URI<br/>
     * 
     */
    private Hashtable<String, String> uriTable = null;

    /**
     * The seoUri-table<br/>
     * <b>syntax => table['key'] = 'value'</b><br/>
     * The key is the SEO-URI, and the value is the normal URI<br/>
     * 
     */
    private Hashtable<String, String> seoTable = null;

    /***
     * The Constructor
     */
    public SeoUriController()
    {
        // Both tables start empty, so lookups before refreshTables return null rather than
        // failing.
        this.seoTable = new Hashtable<String, String>();
        this.uriTable = new Hashtable<String, String>();
    }

    /*
     * (non-Javadoc)
     * @see com.seldetia.solrbrowser.control.seo.ISeoUriController#setUriTable(java.util.Hashtable)
     */
    @Override
    public void setUriTable(Hashtable<String, String> p_uriTable)
    {
        // A null argument is ignored and the current table is kept, so the setters never make a
        // table null.
        if (p_uriTable != null)
        {
            this.uriTable = p_uriTable;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.seldetia.solrbrowser.control.seo.ISeoUriController#getUriTable()
     */
    @Override
    public Hashtable<String, String> getUriTable()
    {
        return uriTable;
    }

    /*
     * (non-Javadoc)
     * @see com.seldetia.solrbrowser.control.seo.ISeoUriController#setSeoTable(java.util.Hashtable)
     */
    @Override
    public void setSeoTable(Hashtable<String, String> p_seoTable)
    {
        if (p_seoTable != null)
        {
            this.seoTable = p_seoTable;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.seldetia.solrbrowser.control.seo.ISeoUriController#getSeoTable()
     */
    @Override
    public Hashtable<String, String> getSeoTable()
    {
        return seoTable;
    }

    /*
     * (non-Javadoc)
     * @see com.seldetia.solrbrowser.control.seo.ISeoUriController#refreshTables()
     */
    @Override
    public Boolean refreshTables()
    {
        // Both tables are built in fresh locals and installed only at the end, so lookups during
        // the read still use the previous tables.
        Boolean result = false;
        String line = null;
        int lineNumber = 0;
        int countEntries = 0;
        String tableFile = null;
        Hashtable<String, String> seoTemp = new Hashtable<String, String>();
        Hashtable<String, String> uriTemp = new Hashtable<String, String>();
        String[] parts = null;

        if (getConfigurationServiceProvider() != null)
        {

            tableFile = getConfigurationServiceProvider().getString(PROPERTY_SEO_FILENAME);

            // When the name counts as absent, reading is skipped, but the empty tables below still
            // replace the current ones and false is returned.
            if (StringUtil.isNullOrEmpty(tableFile, true) == false)
            {
                BufferedReader br = null;
                try
                {
                    // FileReader decodes with the platform default charset.
                    br = new BufferedReader(new FileReader(tableFile));

                    /*
                     * read line by line
                     */
                    while (null != (line = br.readLine()))
                    {
                        lineNumber++;

                        // Each line is seoUri|normalUri. split drops trailing empty strings, so a|
                        // yields one part and is rejected, while |b yields two parts and stores an
                        // empty SEO key. A line such as a|b|c, with three non-empty parts, is
                        // rejected.
                        parts = line.split("\\|");
                        if (parts != null && parts.length == 2)
                        {
                            String seoUri = parts[0];
                            String normalUri = parts[1];

                            // A repeated key overwrites the earlier line's value, while
                            // countEntries still counts both lines.
                            seoTemp.put(seoUri, normalUri); // assuming the seoUri comes before the normaluri
                            uriTemp.put(normalUri, seoUri);
                            countEntries++;
                        }
                        else
                        {
                            LOGGER.warn("file line " + lineNumber + " with content '" + line + "' is not valid entry");
                        }
                    }
                }
                catch (FileNotFoundException fileNotFoundException)
                {
                    // On a read error the entries gathered so far are kept and still installed
                    // below.
                    LOGGER.error("key value map file not found", fileNotFoundException);
                }
                catch (IOException ioException)
                {
                    LOGGER.error("couldn't read the key value map file", ioException);
                }
                catch (PatternSyntaxException patternSyntaxException)
                {
                    LOGGER.error("pattern syntax can't execute in refreshTables", patternSyntaxException);
                }
                finally
                {
                    try
                    {
                        if (br != null)
                        {
                            br.close();
                        }
                    }
                    catch (IOException ioException)
                    {
                        LOGGER.error("file blocked?!", ioException);
                    }
                }

                // True once at least one valid line was stored, even if the read later aborted.
                if (0 < countEntries)
                {
                    result = true;
                }

            }

        }

        /*
         * Write into the object
         */
        setSeoTable(seoTemp);
        // Runs on every path, so a missing provider, file name or file leaves both tables empty.
        setUriTable(uriTemp);
        seoTemp = null;
        uriTemp = null;

        return result;
    }

    /*
     * (non-Javadoc)
     * @see com.seldetia.solrbrowser.control.seo.ISeoUriController#isSeoUri(java.lang.String)
     */
    @Override
    public Boolean isSeoUri(final String p_seoUri)
    {
        // matches() requires the whole string to fit seoUriPattern; null gives false.
        return p_seoUri != null &&
                seoUriPattern.matcher(p_seoUri).matches();
    }

    /*
     * (non-Javadoc)
     * @see com.seldetia.solrbrowser.control.seo.ISeoUriController#getSeoByUri(java.lang.String)
     */
    @Override
    public String getSeoByUri(final String p_normalUri)
    {
        String result = null;

        // Null is returned both for an unmapped URI and for a null argument.
        if (p_normalUri != null && getUriTable() != null)
        {
            if (getUriTable().containsKey(p_normalUri))
            {
                result = getUriTable().get(p_normalUri);
            }
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * @see com.seldetia.solrbrowser.control.seo.ISeoUriController#getUriBySeo(java.lang.String)
     */
    @Override
    public String getUriBySeo(final String p_seoUri)
    {
        String result = null;

        if (p_seoUri != null && getSeoTable() != null)
        {
            if (getSeoTable().containsKey(p_seoUri))
            {
                result = getSeoTable().get(p_seoUri);
            }
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * @see com.seldetia.solrbrowser.control.seo.ISeoUriController#setConfigurationServiceProvider
     * (com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider)
     */
    @Override
    public void setConfigurationServiceProvider(IConfigurationServiceProvider p_configurationServiceProvider)
    {
        this.configurationServiceProvider = p_configurationServiceProvider;
    }

    /*
     * (non-Javadoc)
     * @see com.seldetia.solrbrowser.control.seo.ISeoUriController#getConfigurationServiceProvider()
     */
    @Override
    public IConfigurationServiceProvider getConfigurationServiceProvider()
    {
        return configurationServiceProvider;
    }

    /*
     * (non-Javadoc)
     * @see com.seldetia.solrbrowser.control.seo.ISeoUriController#createNormalUri(java.net.URI)
     */
    @Override
    public URI createNormalUri(URI seoUri)
    {
        // The string from resolveNormalUri already opens its query with docId, so the incoming
        // query is joined with & rather than ?.
        String normalUri = resolveNormalUri(seoUri);

        // append query part
        String query = seoUri.getQuery();
        if (!StringUtil.isNullOrEmpty(query))
        {
            normalUri += "&" + query;
        }

        // append anchor
        String anchor = seoUri.getFragment();
        if (!StringUtil.isNullOrEmpty(anchor))
        {
            normalUri += "#" + anchor;
        }

        // resolve URI to full URI (with scheme, authority, ...)
        try
        {
            // Resolving against the incoming URI supplies its scheme and authority, and the built
            // path replaces the original path. Any failure is logged and yields null.
            return seoUri.resolve(normalUri);
        }
        catch (Throwable t)
        {
            LOGGER.error("getNormalUri: exception resolving uri: " + normalUri + "; Message: " + t.getMessage());
            return null;
        }
    }

    /**
     * Builds the document page's path and query. For /app/showdoc/a/b the context is /app and the
     * part a/b becomes showdoc/a/b, which is looked up through getUriBySeo. The result is
     * /app/xhtml/document.jsf?docId= followed by the encoded file name. A path that does not match
     * gives null.
     */
    protected String resolveNormalUri(URI seoUri)
    {
        // pattern group 1 - contextPath
        // pattern group 2 - encode uri
        // pattern group 3 - session id
        Matcher mat = seoUriPattern.matcher(seoUri.getPath());
        if (!mat.find())
        {
            // Did not match seo pattern => internal error
            LOGGER.error("seoUri not recognized: " + seoUri);
            return null;
        }
        String contextPath = mat.group(1);
        String docUriPart = StringUtil.getStringInstance(mat.group(2));
        String sessionIdPart = StringUtil.getStringInstance(mat.group(3));

        // Table keys carry the prefix, so a bare document part gets it added. A part that already
        // starts with the prefix and a slash is kept as is.
        if (!docUriPart.startsWith(SEO_URL_PREFIX + "/"))
        {
            docUriPart = SEO_URL_PREFIX + "/" + docUriPart;
        }

        String docFileName = getUriBySeo(docUriPart);
        if (StringUtil.isNullOrEmpty(docFileName))
        {
            LOGGER.warn("getNormalUri: no docFileName for docUriPart: " + docUriPart);
            // Without a mapping, the document part itself is passed on with its slashes turned
            // into backslashes; for example, showdoc/a/b becomes showdoc\a\b.
            docFileName = docUriPart.replace("/", "\\");
        }

        // The session suffix is kept as a path parameter before the query, e.g.
        // "/app/xhtml/document.jsf;jsessionid=X?docId=...".
        return contextPath + "/" + docFile + sessionIdPart + "?docId=" + StringUtil.urlEncode(docFileName, true);
    }
}
