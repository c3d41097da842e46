package com.seldetia.solrbrowser.configuration.sourceprovider.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IPropertiesContainer;
import com.seldetia.solrbrowser.configuration.manager.impl.ApachePropertiesContainer;
import com.seldetia.solrbrowser.configuration.sourceprovider.ISourceProvider;
import com.seldetia.solrbrowser.util.impl.SHICryptoUtil;

import java.io.File;
import java.net.URL;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 
 * The purpose of this is to parse the properties from a secure file. It
 * uses a passphrase and decrypts the input file.
 * 
 * 
 * 
 */
public class SecureExtFileSourceProvider implements ISourceProvider {
    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SecureExtFileSourceProvider.class);

    private String name = "SecureExtFileSourceProvider";
    private URL source;
    private String delimiter = "";
    private String passPhrase = "";
    private IPropertiesContainer propertiesContainer;

    /**
     * Constructs a new {@link SecureExtFileSourceProvider}
     * 
     * @param source
     *            URL to the file
     */
    public SecureExtFileSourceProvider(final URL source) {
        this.source = source;
        this.name = "SecureExtFileSourceProvider";
    }

    /**
     * Constructs a new {@link SecureExtFileSourceProvider}
     * 
     * @param source
     *            URL to the file
     * @param passPhrase
     */
    public SecureExtFileSourceProvider(final URL source, final String passPhrase) {
        this.source = source;
        this.name = "SecureExtFileSourceProvider";
        this.passPhrase = passPhrase;
    }

    /**
     * Constructs a new {@link SecureExtFileSourceProvider}
     * 
     * @param source
     *            URL to the file
     * @param delimiter
     *            The char delimiter used to split property values
     */
    public SecureExtFileSourceProvider(final URL source, final String passPhrase, final char delimiter) {
        this.source = source;
        this.name = "SecureExtFileSourceProvider";
        // Appending the char to the empty string turns it into a one-character delimiter; without
        // this constructor values are never split.
        this.delimiter += delimiter;
        this.passPhrase = passPhrase;

    }

    /**
     * @see com.seldetia.solrbrowser.configuration.sourceprovider.ISourceProvider#getProperties()
     */
    @Override
    public IPropertiesContainer getProperties() {
        if (this.passPhrase.isEmpty()) {
            LOGGER.error("Could not load properties because no passPhrase was set:" + this.source);
            // With no passphrase nothing is decrypted; the caller gets the container from the
            // previous successful call, or null if none ran.
            return this.propertiesContainer;
        }
        // A fresh container is built on every call, so properties from an earlier load never leak
        // into this one.
        this.propertiesContainer = new ApachePropertiesContainer();
        SHICryptoUtil cryptoUtil = new SHICryptoUtil(128, 1000);
        try {
            // toURI plus File requires a file: URL; other schemes throw and end up in the catch
            // below.
            File encryptedFile = new File(this.source.toURI());
            byte[] encryptedBytes = FileUtils.readFileToByteArray(encryptedFile);
            String decryptedString = cryptoUtil.fullDecryptToString(this.passPhrase, encryptedBytes);
            // Lines are split on a bare newline, so a trailing carriage return from CRLF files
            // stays on the value until strip removes it.
            String[] properties = decryptedString.split("\n");
            for (int i = 0; i < properties.length; i++) {
                // Only the first '=' separates key from value; blank and comment lines without
                // '=' are skipped.
                String[] singlePropty = properties[i].split("=", 2);
                if (singlePropty.length == 2 && !this.delimiter.isEmpty()) {
                    // String.split treats the delimiter as a regular expression, so a char such as
                    // '|' or '.' must be escaped to split literally.
                    String[] delimitedStrings = singlePropty[1].split(Pattern.quote(this.delimiter));
                    for (int b = 0; b < delimitedStrings.length; b++) {
                        delimitedStrings[b] = StringUtils.strip(delimitedStrings[b]);
                    }
                    this.propertiesContainer
                            .addProperty(StringUtils.strip(singlePropty[0]), delimitedStrings);

                } else if (singlePropty.length == 2) {
                    this.propertiesContainer
                            .addProperty(StringUtils.strip(singlePropty[0]), StringUtils.strip(singlePropty[1]));
                }

            }

        } catch (Exception e) {
            LOGGER.error("Could not load properties: " + this.source, e);
        }

        return this.propertiesContainer;
    }

    @Override
    public String getName() {

        return this.name;
    }

    public void setPassPhrase(final String passPhrase) {
        this.passPhrase = passPhrase;
    }

}
