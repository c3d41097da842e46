/*
 * Converts configured groups of files from one character encoding to another, once per group.
 * doConversions reads the list of conversion names and skips each name whose flag file already
 * exists, handing the rest to doConversion. doConversion reads that name's source charset, target
 * charset and wildcard path from keys built as FILE_ENCODING_CONVERTER.<name>.<suffix>, then
 * rewrites each matched file that exists. An empty flag file named <name>.done in the configured
 * flag directory is the only state kept between runs, and its presence makes later runs skip that
 * name.
 */
package com.seldetia.solrbrowser.control.migration;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.Configurable;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.util.impl.SHIProgrammingUtil;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Set;

public class FileEncodingConverter extends Configurable {
    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(FileEncodingConverter.class);

    public void doConversions() {
        List<String> conversions = getConfiguration().getListEntry(getPropertyPrefix(), PropertieEntry.FILE_ENCODING_CONVERTER_CONVERSIONS);

        conversions.parallelStream().forEach(conversion -> {
            if (isConversionDone(conversion)) {
                // already converted, skip
                return;
            }
            doConversion(conversion);
        });
    }

    private void doConversion(String conversionName) {
        String fromCharsetName = getConfiguration().getString("FILE_ENCODING_CONVERTER." + conversionName + ".FROM_CHARSET");
        String toCharsetName = getConfiguration().getString("FILE_ENCODING_CONVERTER." + conversionName + ".TO_CHARSET");
        String wildcardPath = getConfiguration().getString("FILE_ENCODING_CONVERTER." + conversionName + ".FILENAMES");

        // On a null or empty value nothing is converted and no flag is written, so the same name
        // is tried again on the next run.
        if (SHIProgrammingUtil.checkForNullOrEmpty(true, fromCharsetName, toCharsetName, wildcardPath)) {
            LOGGER.error("at least one important property is not set: fromEncoding: " + fromCharsetName
                    + "; toEncoding: " + toCharsetName + "; wildcardPath: " + wildcardPath);
            return;
        }

        Charset fromCharset;
        Charset toCharset;

        // Charset.forName signals bad or unsupported names with subclasses of
        // IllegalArgumentException, so this one catch covers both kinds.
        try {
            fromCharset = Charset.forName(fromCharsetName);
            toCharset = Charset.forName(toCharsetName);
        } catch (IllegalArgumentException e) {
            // illegal or unsupported charset name
            LOGGER.error("at least one of configured charset names is not valid: " + fromCharsetName + "/" + toCharsetName);
            return;
        }

        Set<File> files = FileUtil.getFilesForWildcardPath(wildcardPath);

        files.parallelStream().forEach(file -> {
            // A missing file still writes the flag, so a conversion whose files do not exist
            // counts as done.
            if (!FileUtil.exists(file)) {
                LOGGER.info("nothing to do since file does not exist: " + file.getAbsolutePath());
                setConversionDone(conversionName);
                return;
            }

            // The file is decoded with the source charset and written back to the same path in the
            // target charset, for example read as ISO-8859-1 and rewritten as UTF-8.
            String content = FileUtil.getFileContent(file.getAbsolutePath(), fromCharset.name());

            if (!FileUtil.writeInFile(content, file.getAbsolutePath(), toCharset.name())) {
                LOGGER.error("could not write to file: " + file.getAbsolutePath());
            } else {
                LOGGER.info("conversion done: " + file.getAbsolutePath());
                // One successful file is enough to flag the whole conversion name as done.
                setConversionDone(conversionName);
            }
        });
    }

    private boolean isConversionDone(String conversionName) {
        return FileUtil.exists(getFlagFile(conversionName).getAbsolutePath());
    }

    private void setConversionDone(String conversionName) {
        File flagFile = getFlagFile(conversionName);

        if (!FileUtil.writeInFile("", flagFile.getAbsolutePath())) {
            LOGGER.error("could not set flag file: " + flagFile.getAbsolutePath());
        }
    }

    private File getFlagFile(String conversionName) {
        String flagDir = getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.FILE_ENCODING_CONVERTER_FLAG_DIR);

        // The flag directory is created on every lookup, so checking and setting a flag both work
        // on the first run.
        FileUtil.createFullPath(flagDir);

        return new File(flagDir, conversionName + ".done");
    }
}
