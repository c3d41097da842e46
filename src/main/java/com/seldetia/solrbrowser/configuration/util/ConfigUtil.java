package com.seldetia.solrbrowser.configuration.util;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.util.impl.SHIProgrammingUtil;

/**
 * Util Class Um verschiedene
 * Funktionen aus der einbeziehung der Konfigurations Klasse abzudecken.
 * 
 * 
 */
public class ConfigUtil {
    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(ConfigUtil.class);

    private ConfigUtil() {
    };

    /**
     * Prüfung ob Wert vorhanden ist.
     * 
     * @param config
     *            konfig
     * @param propKey
     *            wert
     * @return vorhanden
     */
    public static boolean isBoolInConfig(final IConfigurationServiceProvider config, final String propKey) {
        return ConfigUtil.getBoolean(config, propKey) != null;
    }

    /**
     * Ermittlung ob Wert vorhanden ist.
     * 
     * @param config
     *            konfig
     * @param propKey
     *            wert
     * @return vorhanden als Boolean bei true und false
     */
    public static Boolean getBoolean(final IConfigurationServiceProvider config, final String propKey) {
        // Test auf null params
        if (SHIProgrammingUtil.checkForNull(true, config, propKey)) {
            // A null argument reports false rather than null, so isBoolInConfig treats it as
            // present.
            LOGGER.error("getBoolean: null param: " + "config = " + config + "; " + "propKey = " + propKey);
            return false;
        }
        // getBool defaultwert 'true' -> if true igoniere
        boolean propValue = config.getBoolean(propKey, true);
        if (propValue == false) {
            return propValue;
        }
        // getBool defaultwert 'false' -> if true zurückgeben
        propValue = config.getBoolean(propKey, false);
        if (propValue == true) {
            return propValue;
        }
        // kein Wert vorhanden:
        return null;
    }

    /**
     * Ermittlung ob integer wert vorhanden ist und gesetzt ist.
     * 
     * @param config
     *            konfig
     * @param propKey
     *            ermittelter Wert
     * @return ermittelte Wert, sofern vorhanden
     */
    public static Integer getInteger(final IConfigurationServiceProvider config, final String propKey) {
        // Test auf null params
        if (SHIProgrammingUtil.checkForNull(true, config, propKey)) {
            LOGGER.error("getInteger: null param: " + "config = " + config + "; " + "propKey = " + propKey);
            return null;
        }
        // getInt defaultwert 0 -> if <> 0 igoniere
        int propValue = config.getInt(propKey, 0);
        if (propValue != 0) {
            return propValue;
        }
        // getInt defaultwert 1 -> if <> 1 zurückgeben
        propValue = config.getInt(propKey, 1);
        if (propValue != 1) {
            return propValue;
        }
        // kein Wert vorhanden:
        return null;
    }

}
