/*
 * Chooses a web.properties file from the host and path parts of the request URL set through
 * setRequestUrl. It searches below the application's WEB-INF properties folder and hands the
 * chosen file to the inherited createProperties.
 */
package com.seldetia.solrbrowser.configuration.sourceprovider.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IPropertiesContainer;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

/**
 * 
 * Implementierung für die Ermittlung der Konfiguration anhand der
 * Unter-Verzeichnisse der Session-URL unter dem Verzeichnis
 * "WEB-INF/properties".
 * 
 * 
 * 
 * 
 */
public class SessionURLSourceProvider extends DefaultSourceProvider {
    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SessionURLSourceProvider.class);

    private String requestUrl;

    @Override
    public IPropertiesContainer getProperties() {
        // A request URL that was never set is treated as empty, so the search falls through to the
        // global defaults.
        String url = requestUrl == null ? "" : requestUrl;
        String sPath = FileUtil.getMyPath();
        // url is taken from requestUrl and sPath from the application path.
        LOGGER.info("Server is:" + url);

        // turn the url into a relative path: drop protocol, jndi prefix and ports
        url = url.replaceFirst(".*?//", "");
        url = url.replaceFirst("jndi:/", "");
        url = url.replaceAll(":.*?/", "/");
        url = url.replaceAll(":[^/]*$", "");

        String[] asPaths = url.split("/");
        if (asPaths.length < 1) {
            return getProperties();
        }
        String sExistingPropFilePath = "";
        String sPropFilePathToCheck = "";

        String sPropPath = FileUtil.makeFileName(sPath, "WEB-INF\\properties\\");
        LOGGER.info("prop path:" + sPropPath);

        // the deepest existing web.properties along the path wins
        for (int i = 0; i < asPaths.length; i++) {
            // Each segment extends the folder from the previous round, so the checks go
            // ...\host\web.properties, ...\host\app\web.properties,
            // ...\host\app\sub\web.properties.
            sPropPath = FileUtil.makeFileName(sPropPath, asPaths[i]);
            sPropFilePathToCheck = FileUtil.makeFileName(sPropPath, "web.properties");
            LOGGER.info("check properties from " + sPropFilePathToCheck);

            if (FileUtil.exists(sPropFilePathToCheck)) {
                // Later, deeper matches overwrite earlier ones, so the most specific existing file
                // is used.
                sExistingPropFilePath = sPropFilePathToCheck;
            }
        }

        if (!StringUtil.isNullOrEmpty(sExistingPropFilePath)) {
            LOGGER.info("using properties from " + sExistingPropFilePath);
            return createProperties(sExistingPropFilePath);
        } else {
            // When no segment folder has a web.properties, the global folder's file is loaded
            // instead.
            sPath = sPath + "/WEB-INF/properties/global/web.properties";
            LOGGER.info("Default Path is use:" + url);
            return createProperties(sPath);
        }
    }

    public String getRequestUrl() {
        return this.requestUrl;
    }

    public void setRequestUrl(final String requestUrl) {
        this.requestUrl = requestUrl;
    }

}
