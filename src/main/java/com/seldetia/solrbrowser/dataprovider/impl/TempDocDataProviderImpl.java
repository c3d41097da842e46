package com.seldetia.solrbrowser.dataprovider.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.dataprovider.IDataProvider;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Dataprovider serving resources from registered local files.
 */
public class TempDocDataProviderImpl implements IDataProvider {

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(TempDocDataProviderImpl.class);
    private IConfigurationServiceProvider conf;

    private Map<String, File> fileMap = new HashMap<>();
    private String propertyPrefix;

    public String getPropertyPrefix() {
        // Defaults lazily to the class name, so configuration lookups use it as the key prefix
        // unless one is set.
        if (StringUtil.isNullOrEmpty(propertyPrefix)) {
            this.propertyPrefix = getClass().getName();
        }
        return propertyPrefix;
    }

    public void setPropertyPrefix(String propertyPrefix) {
        this.propertyPrefix = propertyPrefix;
    }

    public IConfigurationServiceProvider getConf() {
        return conf;
    }

    public void setConf(IConfigurationServiceProvider conf) {
        this.conf = conf;
    }

    /**
     * Retrieves stream of resource
     *
     * @param source resource to be addressed ex src attr for ImageElements, miniapps
     * @return InputStream with resource content or null object in case of failure
     */
    @Override
    public InputStream getResourceStream(String source) {

        File tmp = new File(source);
        String tmpPath = tmp.getPath();
        // Lookups accept either the exact registered key or its File-normalised path, e.g. "a//b"
        // becomes "a/b".
        source = fileMap.containsKey(source) ? source : tmpPath;
        File f = fileMap.get(source);

        InputStream res = null;
        try {
            // A registered file that was deleted afterwards is treated as not found and yields
            // null.
            if (f != null && f.exists()) {
                res = new FileInputStream(f);
            } else {
                LOGGER.debug("file not found/exists (" + source + "->" + (f != null ? f.getAbsolutePath() : "null") + ")");
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
        return res;
    }

    @Override
    public String getTextContent(String source) {

        InputStream stream = getResourceStream(source);
        String res = "";
        try {
            // A null stream or a missing encoding entry ends up in the catch, so the result is ""
            // rather than null.
            res = IOUtils.toString(stream, conf.getStringEntry(this.getPropertyPrefix(), PropertieEntry.DOCUMENT_ENCODING));
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        } finally {
            IOUtils.closeQuietly(stream);
        }
        return res;
    }

    /**
     * test is resource exists
     *
     * @param src name of resource as String
     * @return true for exits, otherwise false
     */
    @Override
    public boolean docExists(String src) {

        LOGGER.debug("exists " + src + " ?");
        File tmp = new File(src);
        String tmpPath = tmp.getPath();

        // Unlike getResourceStream, only the normalised path is checked, so a key registered with
        // a non-normalised form reports false here.
        return fileMap.containsKey(tmpPath);
    }

    /**
     * Registers a file under the given resource name
     *
     * @param path wished resource path for provider
     * @param src  requested resource (resolved before in caller chain e.g. ResourceServlet)
     */
    public void addFile(String path, String src) {
        LOGGER.info("add " + path + " ->" + src);
        // The key is the requested name and the value the real file; a later call with the same
        // name replaces the earlier mapping.
        fileMap.put(src, new File(path));
    }

}
