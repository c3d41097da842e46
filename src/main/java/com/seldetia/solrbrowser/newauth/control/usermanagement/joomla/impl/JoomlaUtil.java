/*
 * Hashes and verifies passwords by running an external PHP command taken from configuration,
 * exchanging data through files in a configured work directory. Each call writes its input to a
 * file named after a fresh random UUID, appends the file paths as the last arguments of the
 * command, runs it and deletes the files again. hashPassword reads the hash from a second target
 * file, while verifyPassword judges only the command's captured output. Both methods are static
 * and take the configuration as a parameter.
 */
package com.seldetia.solrbrowser.newauth.control.usermanagement.joomla.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.Configurable;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.util.impl.SHIProgrammingUtil;
import com.seldetia.solrbrowser.util.impl.SHISystemUtil;

import java.util.List;
import java.util.UUID;

import org.restlet.data.CharacterSet;

public class JoomlaUtil extends Configurable {
    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(JoomlaUtil.class);

    /**
     * Hashes a password by calling a configured PHP script
     * @param config
     * @param password
     * @return
     */
    public static String hashPassword(final IConfigurationServiceProvider config, final String password) {
        if (SHIProgrammingUtil.checkForNullOrEmpty(true, config, password)) {
            // Logs only whether the password is empty, never its value.
            LOGGER.error("empty params: " + "config = " + config + "; password empty = " + (password == null || password.isEmpty()));
            return null;
        }
        // The random UUID gives each call its own pair of files, such as "<uuid>_source" and
        // "<uuid>_target", so concurrent calls do not overwrite each other.
        final String uuid = UUID.randomUUID().toString();
        final String sourceFileName = FileUtil.makeFileName(getWorkDir(config), uuid + "_source");
        
        if (!FileUtil.writeInFile(password, sourceFileName, CharacterSet.UTF_8.toString())) {
            LOGGER.error("could not write to file: " + sourceFileName);
            return null;
        }
        
        final String targetFileName = FileUtil.makeFileName(getWorkDir(config), uuid + "_target");
        // The file names become the last two arguments, so a configured list [cmd, script] runs as
        // [cmd, script, source, target].
        final List<String> phpCall = config.getListEntry(null, PropertieEntry.JOOMLA_AUTH_PHPCALL_HASHPW);
        phpCall.add(sourceFileName);
        phpCall.add(targetFileName);
        
        final StringBuffer out = new StringBuffer();
        // Standard output and standard error both go into out, which is logged when the command
        // fails.
        if (!SHISystemUtil.shellExecute(-1L, null, null, out, out, null, phpCall.toArray(new String[]{}))) {
            LOGGER.error("error calling php: " + out.toString());
            FileUtil.delFile(sourceFileName);
            return null;
        }
        
        // The hash is the whole content of the target file, written there by the script.
        final String hash = FileUtil.getFileContent(targetFileName);
        FileUtil.delFile(sourceFileName);
        FileUtil.delFile(targetFileName);
        return hash;
    }
    
    /**
     * Verifies a password against its hash by calling a configured PHP script
     * @param config
     * @param password
     * @param hashedPassword
     * @return
     */
    public static boolean verifyPassword(final IConfigurationServiceProvider config, final String password, final String hashedPassword) {
        if (SHIProgrammingUtil.checkForNullOrEmpty(true, config, password, hashedPassword)) {
            LOGGER.error("empty params: " + "config = " + config + "; password empty = " + (password == null || password.isEmpty())
                    + "; hashedPassword empty = " + (hashedPassword == null || hashedPassword.isEmpty()));
            return false;
        }
        final String uuid = UUID.randomUUID().toString();
        final String sourceFileName = FileUtil.makeFileName(getWorkDir(config), uuid + "_source");
        
        // The script gets the password and the hash on two lines, split by the platform line
        // separator.
        if (!FileUtil.writeInFile(password + System.lineSeparator() + hashedPassword, sourceFileName, CharacterSet.UTF_8.toString())) {
            LOGGER.error("could not write to file: " + sourceFileName);
            return false;
        }
        
        final List<String> phpCall = config.getListEntry(null, PropertieEntry.JOOMLA_AUTH_PHPCALL_VERIFYPW);
        phpCall.add(sourceFileName);

        final StringBuffer out = new StringBuffer();
        if (!SHISystemUtil.shellExecute(-1L, null, null, out, out, null, phpCall.toArray(new String[]{}))) {
            LOGGER.error("error calling php: " + out.toString());
            FileUtil.delFile(sourceFileName);
            return false;
        }
        
        FileUtil.delFile(sourceFileName);
        // The output must be exactly "PW_OK"; anything extra, such as a trailing newline, counts
        // as a mismatch.
        return "PW_OK".equals(out.toString());
    }

    private static String getWorkDir(final IConfigurationServiceProvider config) {
        // Read with a null prefix, so the same work directory serves every configured controller.
        return config.getStringEntry(null, PropertieEntry.JOOMLA_AUTH_WORKDIR);
    }


}
