/*
 * Turns a SAML post from the identity provider into a logged-in User, while echoing a diagnostic
 * XML trace of what it saw to an optional Writer. getUser asks getClient for a lazily built SAML
 * client, whose entity id, assertion URL and IdP metadata all come from the configuration provider
 * given to the constructor. A user is granted only when an audience restriction names the
 * configured restricted URI. The attribute statements then supply the uid, the display name and a
 * map from each module to the highest-priority configured attribute that listed it. Failures are
 * logged and give an empty result, except an assertion rejected as used too early, which is
 * retried after a one-second pause.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.impl.authenticator;

import com.coveo.saml.SamlClient;
import com.coveo.saml.SamlResponse;
import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.BoolAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.DateAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringMapAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.impl.UserImpl;
import com.seldetia.solrbrowser.util.impl.SHIListUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Attribute;
import org.opensaml.saml2.core.AttributeStatement;
import org.opensaml.saml2.core.AudienceRestriction;
import org.opensaml.saml2.core.AuthnStatement;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.schema.XSString;
import org.opensaml.xml.schema.impl.XSAnyImpl;

public class SamlAuthHelper {
    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SamlAuthHelper.class);
    private static final String SAML2_UID = "urn:oid:0.9.2342.19200300.100.1.1";
    private static final String SAML2_DISPLAYNAME = "urn:oid:2.16.840.1.113730.3.1.241";
    /**
     * Limit on recursive retries in getUser; starting from a count of 0, the first call is
     * followed by at most five retries.
     */
    private static final int MAX_RETRIES = 5;
    private IConfigurationServiceProvider config = null;
    /**
     * Built on the first successful getClient call and reused afterwards; it stays null if
     * building fails, so the next call tries again.
     */
    private SamlClient client;

    // from config
    private String id;
    /**
     * Like id, read lazily from configuration and cached; an empty value counts as unset and is
     * read again on the next call.
     */
    private String assertionsUrl;

    public SamlAuthHelper(IConfigurationServiceProvider config) {
        this.config = config;
    }

    /**
     * Returns the cached client, building it first if needed; when SAML_DUMMY_FILE is set, a
     * DummySamlClient is built with that file in addition to the usual id, URL and metadata. A
     * build failure is only logged, so null can be returned, which makes getUser fail inside its
     * try block and log.
     */
    public SamlClient getClient(HttpServletRequest req) {
        if (client == null) {
            try {
                final String dummyFile = getConfiguration().getString("SAML_DUMMY_FILE");
                if (StringUtil.isNullOrEmpty(dummyFile)) {
                    this.client = SamlClient.fromMetadata(getId(),
                            getAssertionsUrl(),
                            getMetaData(), SamlClient.SamlIdpBinding.Redirect);
                }
                else {
                    this.client = DummySamlClient
                            .fromMetadata(getId(),
                                    getAssertionsUrl(),
                                    getMetaData(),
                                    SamlClient.SamlIdpBinding.Redirect, dummyFile);
                }

            }
            catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
        return client;
    }

    private String getId() {
        if (StringUtil.isNullOrEmpty(id)) {
            this.id = getConfiguration().getStringEntry("", PropertieEntry.SAML_ENTITY_ID);
        }
        return this.id;
    }

    private String getAssertionsUrl() {
        if (StringUtil.isNullOrEmpty(assertionsUrl)) {
            this.assertionsUrl = getConfiguration().getStringEntry("", PropertieEntry.SAML_ASSERTIONS_URL);
        }
        return this.assertionsUrl;
    }

    /**
     * Opens a fresh stream on the configured metadata URL on every call; the reader is handed
     * straight to the client builder.
     */
    private InputStreamReader getMetaData() throws Exception {
        URL url = new URL(getConfiguration().getStringEntry("", PropertieEntry.SAML_IDENTITY_PROVIDER_METADATA_URL));
        return new InputStreamReader(url.openStream());
    }

    /**
     * Starts the retry chain with a count of zero.
     */
    public Optional<User> getUser(HttpServletRequest req, Writer writer) {
        return getUser(req, writer, 0);
    }

    /**
     * Writes a response element holding the expected URI, every audience URI and, on a match, each
     * attribute with its values; the closing tag is written even after an exception. A retry
     * writes its own complete response element nested inside the one that failed.
     */
    public Optional<User> getUser(HttpServletRequest req, Writer writer, int retryCount) {
        Optional<User> returnValue = Optional.empty();
        try {
            String myUri = getConfiguration().getStringEntry("", PropertieEntry.SAML_RESTRICTED_URI);

            write(writer, "<response>");
            write(writer, "<expectedUri>" + escapeXml(myUri) + "</expectedUri>");

            // Any failure while the client processes the post surfaces as an exception handled by
            // the catch below.
            SamlResponse response = getClient(req).processPostFromIdentityProvider(req);
            String authenticatedUser = response.getNameID();
            Assertion assertions = response.getAssertion();

            // Audiences are written before matching, so the trace shows them even when none
            // matches.
            assertions.getConditions().getAudienceRestrictions().stream()
                    .forEach(i -> i.getAudiences().stream()
                            .forEach(a -> write(writer, "<audienceUri>" + escapeXml(a.getAudienceURI()) + "</audienceUri>")));

            // Picks the first audience restriction holding an audience equal to the configured
            // URI; if there is none, the result stays empty and only the closing tag follows.
            Optional<AudienceRestriction> restriction = assertions
                    .getConditions()
                    .getAudienceRestrictions()
                    .stream()
                    .filter(i -> i.getAudiences()
                            .stream()
                            .filter(a -> a.getAudienceURI().contentEquals(myUri))
                            .findFirst().isPresent())
                            .findFirst();

            if (restriction.isPresent()) {
                String displayName = null;
                String uid = null;
                // The order of this list sets priority: an earlier index wins.
                List<String> moduleEntries = getConfiguration().getListEntry("", PropertieEntry.SAML_MODULES_ENTRIES);
                // Each module value maps to a one-element list naming the attribute that supplied
                // it.
                Map<String, Collection<String>> moduleMap = new HashMap<>();
                write(writer, "<assertions>");
                // collect display name, uid and all available modules
                for (AttributeStatement statement : assertions.getAttributeStatements()) {
                    for (Attribute attr : statement.getAttributes()) {
                        write(writer, "<attribute>");
                        write(writer, "<name>" + escapeXml(attr.getName()) + "</name>");
                        // Only the first value of the display-name and uid attributes is kept, and
                        // a later attribute with the same name overwrites an earlier one.
                        if (SAML2_DISPLAYNAME.equals(attr.getName())) {
                            displayName = getAttributeValue(SHIListUtil.getFirstValue(attr.getAttributeValues()));
                        }
                        else if (SAML2_UID.equals(attr.getName())) {
                            uid = getAttributeValue(SHIListUtil.getFirstValue(attr.getAttributeValues()));
                        }
                        else {
                            // Attributes outside the configured list are still traced but add no
                            // modules.
                            if (moduleEntries.contains(attr.getName())) {
                                for (XMLObject xmlo : attr.getAttributeValues()) {
                                    String module = getAttributeValue(xmlo);
                                    if (StringUtil.isNullOrEmpty(module)) {
                                        continue;
                                    }
                                    if (!moduleMap.containsKey(module)) {
                                        moduleMap.put(module, Arrays.asList(attr.getName()));
                                    }
                                    else {
                                        // only use attribute with highest
                                        // priority
                                        String mappedValue = moduleMap.get(module).iterator().next();
                                        // Example: with entries [A, B], module X seen first from B
                                        // (index 1) and then from A (index 0) gives 1 > 0, so X is
                                        // remapped to A; seen in the opposite order, it stays with
                                        // A.
                                        int mappedPriority = moduleEntries.indexOf(mappedValue);
                                        int currentPriority = moduleEntries.indexOf(attr.getName());

                                        if (mappedPriority > currentPriority) {
                                            moduleMap.put(module, Arrays.asList(attr.getName()));
                                        }
                                    }
                                }
                            }
                        }
                        // Every value is echoed here, including those of the display-name and uid
                        // attributes.
                        for (XMLObject xmlo : attr.getAttributeValues()) {
                            write(writer, "<value>" + escapeXml(getAttributeValue(xmlo)) + "</value>");
                        }
                        write(writer, "</attribute>");
                    }
                }
                write(writer, "</assertions>");
                write(writer, "<restrictions>true</restrictions>");

                LOGGER.debug("access granted");

                // uid and displayName stay null when their attributes are absent.
                final UserImpl user = new UserImpl(uid, displayName, getConfiguration());
                user.getAuthInfos().set(BoolAuthInfo.LOGGEDIN, true);
                user.getAuthInfos().set(DateAuthInfo.LOGINTIME, Calendar.getInstance().getTime());
                user.getAuthInfos().set(StringMapAuthInfo.USER_PRODUCTS, moduleMap);
                // The NameID from the response is stored as the ticket.
                user.getAuthInfos().set(StringAuthInfo.SAMLTICKET, authenticatedUser);
                List<AuthnStatement> authnStatements = assertions.getAuthnStatements();
                // Only the first non-blank session index among the authn statements is stored.
                for (AuthnStatement authnStatement : authnStatements) {
                    if (StringUtils.isNotBlank(authnStatement.getSessionIndex())) {
                        user.getAuthInfos().set(StringAuthInfo.SAMLSESSIONINDEX, authnStatement.getSessionIndex());
                        break;
                    }
                }
                returnValue = Optional.of(user);
            }
        }
        catch (Exception e) {
            // try again
            String cause = e.getMessage();
            // A retry happens only when the lower-cased message starts with the too-early text and
            // fewer than MAX_RETRIES retries have run; the recursive result replaces the empty
            // one. Example: counts 0 to 4 each retry, and the call made with count 5 gives up. If
            // the sleep is interrupted, the result stays empty. The original exception is logged
            // below even when a retry succeeds.
            if (cause != null) {
                cause = cause.toLowerCase();
                if (cause.startsWith("the assertion cannot be used before ") && retryCount < MAX_RETRIES) {
                    try {
                        Thread.sleep(1000);
                        retryCount++;
                        returnValue = getUser(req, writer, retryCount);
                    }
                    catch (InterruptedException e1) {
                        LOGGER.error("retrying getUser failed. Couldn't authorize user due to timing problems between IDP and ServiceProvider.");
                    }
                }
            }
            LOGGER.error(e.getMessage(), e);
        }
        write(writer, "</response>");
        return returnValue;
    }

    /**
     * A null writer turns tracing off; an IOException is logged and swallowed so that it does not
     * stop authentication.
     */
    private void write(Writer writer, String toWrite) {
        if (null == writer) {
            return;
        }
        try {
            writer.write(toWrite);
        }
        catch (IOException e) {
            LOGGER.error("error writing to writer", e);
        }

    }

    /**
     * Replaces the five XML special characters with entities, so "a<b" becomes "a&lt;b"; a null
     * value becomes the text "null" through String.valueOf.
     */
    private static String escapeXml(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&apos;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * XSString values give their value, XSAnyImpl values give their text content, other types give
     * toString, and a null value gives null.
     */
    private String getAttributeValue(XMLObject attributeValue) {
        return attributeValue == null ? null
                : attributeValue instanceof XSString ? getStringAttributeValue((XSString) attributeValue)
                : attributeValue instanceof XSAnyImpl ? getAnyAttributeValue((XSAnyImpl) attributeValue)
                        : attributeValue.toString();
    }

    private String getStringAttributeValue(XSString attributeValue) {
        return attributeValue.getValue();
    }

    private String getAnyAttributeValue(XSAnyImpl attributeValue) {
        return attributeValue.getTextContent();
    }

    /**
     * Every configuration read in this class goes through this overridable accessor.
     */
    protected IConfigurationServiceProvider getConfiguration() {
        return config;
    }

}
