package com.seldetia.solrbrowser.newauth.control.authenticate.impl.authenticator;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.util.impl.SHIINIFile;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.util.impl.exception.FileChangedException;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Loads and stores update PIN codes in the local license code file
 */
public class UpdatePinAuthenticator {

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(LicCodeStore.class);

    /** property prefix */
    private static final String PROPERTY_PREFIX = "com.seldetia.solrbrowser.auth.liccode.";

    /** property holding the name of the local pins file */
    private static final String PROPERTY_CONFIGFILE = PROPERTY_PREFIX + "LOCAL_CONFIG_FILE";

    /** liccode section entry */
    private static final String INIFILE_SECTION = "UPDATE_PINS";

    /**
     * Holds only static helpers and is not meant to be instantiated.
     */
    private UpdatePinAuthenticator() {

    }

    /**
     * @param config
     *            the {@link IConfigurationServiceProvider}
     * @return a list of update PIN codes stored in {@link #INIFILE_SECTION
     *         section} of the local license codes ini file
     */
    public static List<String> loadPinCodes(final IConfigurationServiceProvider config) {
        final SHIINIFile iniFile = getINIFile(config);
        if (iniFile == null) {
            // Returns null, not an empty list, when there is no file or no pin section.
            return null;
        }
        LOGGER.info("loading ini file: " + iniFile);
        final Map<String, SHIINIFile.INIProperty> licensePairs = iniFile.getProperties(INIFILE_SECTION);
        if ((licensePairs == null) || licensePairs.isEmpty()) {
            return null;
        }
        final List<String> values = new ArrayList<>();

        final Iterator<String> iter = licensePairs.keySet().iterator();
        while (iter.hasNext()) {
            final SHIINIFile.INIProperty sProperty = licensePairs.get(iter.next());
            if (sProperty == null) {
                continue;
            }

            // Only entries whose value parses as a date count as pins. The returned value is the
            // key.
            final Date date = iniFile.getDateProperty(INIFILE_SECTION, sProperty.getPropName());
            if (date == null) {
                continue;
            }
            values.add(sProperty.getPropName());
        }
        return values;
    }

    /**
     * save the pins in {@code pinCodes} in the ini file
     * 
     * @param pinCodes
     * @param config
     *            the {@link IConfigurationServiceProvider}
     * @return {@code true} for successful save
     */
    public static boolean savePinCodes(final List<String> pinCodes, final IConfigurationServiceProvider config) {
        if ((pinCodes == null) || pinCodes.isEmpty()) {
            return false;
        }

        try {
            final SHIINIFile iniFile = getINIFile(config, true);
            if (iniFile == null) {
                return false;
            }
            try {
                for (final String pin : pinCodes) {
                    // The pin is the key and the current time is the value. Loading later relies
                    // on this value being a readable date.
                    iniFile.setDateProperty(INIFILE_SECTION, pin, new Date(), "");
                }
                return iniFile.save();
            } finally {
                // Releases the write lock even when writing or saving throws.
                iniFile.unlock();
            }
        } catch (final FileChangedException e) {
            // file was changed concurrently - retry
            return savePinCodes(pinCodes, config);
        }

    }

    public static SHIINIFile getINIFile(final IConfigurationServiceProvider config) {
        return UpdatePinAuthenticator.getINIFile(config, false);
    }

    public static SHIINIFile getINIFile(final IConfigurationServiceProvider config, final boolean writeLock) {
        if (config == null) {
            return null;
        }
        final String configFileName = config.getString(PROPERTY_CONFIGFILE);
        if (StringUtil.isNullOrEmpty(configFileName)) {
            return null;
        }
        // writeLock is true only on the save path, which must unlock afterwards.
        final SHIINIFile iniFile = new SHIINIFile(configFileName, writeLock);
        // Saving and loading share this format, so stored timestamps parse back when pins are
        // loaded.
        iniFile.setDateFormat("MM/dd/yy HH:mm:ss");
        return iniFile;
    }
}
