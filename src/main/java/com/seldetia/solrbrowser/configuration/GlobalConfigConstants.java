/*
 * Holds shared configuration keys and values: property names for the application id and files
 * subdirectory, a URL encoding entry defaulting to UTF-8, a field name and a separator for list
 * values.
 */
package com.seldetia.solrbrowser.configuration;

import com.seldetia.solrbrowser.configuration.util.entry.StringConfigEntry;

public class GlobalConfigConstants {

    private GlobalConfigConstants() {
    };
    
    public static final String APP_ID = "global.APP.ID";
    
    public static final String MYFILES_DIR = "global.APP.MYFILES.SUBDIR";

    public static final StringConfigEntry URLENCODING = new StringConfigEntry("global.URL_ENCODING", "UTF-8");
    

    public static final String FTS_FIELD_ID = "src";
    
    public static final String PROPERTIE_SEPERATOR = ",";

}
