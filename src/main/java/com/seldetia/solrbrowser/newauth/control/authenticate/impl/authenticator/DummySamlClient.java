package com.seldetia.solrbrowser.newauth.control.authenticate.impl.authenticator;

import com.coveo.saml.SamlClient;
import com.coveo.saml.SamlException;
import com.coveo.saml.SamlResponse;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.io.Reader;
import java.io.StringReader;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.opensaml.saml2.metadata.EntityDescriptor;
import org.opensaml.saml2.metadata.IDPSSODescriptor;
import org.opensaml.saml2.metadata.KeyDescriptor;
import org.opensaml.saml2.metadata.provider.DOMMetadataProvider;
import org.opensaml.xml.parse.BasicParserPool;
import org.opensaml.xml.security.credential.UsageType;
import org.opensaml.xml.security.keyinfo.KeyInfoHelper;

/**
 * SAML client for tests without a live identity provider post: the SAMLResponse value (Base64, as
 * the identity provider posts it) is read from the configured file instead of the request. The
 * response is still decoded and validated against the identity provider metadata like a posted one.
 */
public class DummySamlClient extends SamlClient {

    private final String dummyFile;

    private DummySamlClient(String relyingPartyIdentifier, String assertionConsumerServiceUrl,
            String identityProviderUrl, String responseIssuer, List<X509Certificate> certificates,
            SamlIdpBinding samlBinding, String dummyFile) throws SamlException {
        super(relyingPartyIdentifier, assertionConsumerServiceUrl, identityProviderUrl, responseIssuer,
                certificates, samlBinding);
        this.dummyFile = dummyFile;
    }

    /**
     * Reads the metadata like {@link SamlClient#fromMetadata(String, String, Reader, SamlIdpBinding)}
     * (identity provider URL, issuer and signing certificates) and keeps the file to read the
     * response from.
     */
    public static DummySamlClient fromMetadata(String relyingPartyIdentifier, String assertionConsumerServiceUrl,
            Reader metadata, SamlIdpBinding samlBinding, String dummyFile) throws SamlException {
        try {
            // The metadata is copied into a string because it is parsed twice, once by SamlClient
            // and once by the DOM provider, and a Reader can be read only once.
            final String metadataXml = IOUtils.toString(metadata);
            // the real client checks the metadata and initialises OpenSAML
            final SamlClient realClient = SamlClient.fromMetadata(relyingPartyIdentifier,
                    assertionConsumerServiceUrl, new StringReader(metadataXml), samlBinding);

            final BasicParserPool parserPool = new BasicParserPool();
            // OpenSAML needs namespace-aware parsing to unmarshal the metadata elements.
            parserPool.setNamespaceAware(true);
            final DOMMetadataProvider provider = new DOMMetadataProvider(
                    parserPool.parse(new StringReader(metadataXml)).getDocumentElement());
            provider.initialize();
            final EntityDescriptor entity = (EntityDescriptor) provider.getMetadata();
            // Metadata without a SAML 2.0 identity provider descriptor gives null here. The
            // resulting NullPointerException ends in the generic catch below.
            final IDPSSODescriptor idp = entity.getIDPSSODescriptor("urn:oasis:names:tc:SAML:2.0:protocol");

            final List<X509Certificate> certificates = new ArrayList<>();
            for (KeyDescriptor key : idp.getKeyDescriptors()) {
                // Only keys marked for signing are kept. Keys without a use attribute are skipped.
                if (key.getUse() == UsageType.SIGNING) {
                    certificates.addAll(KeyInfoHelper.getCertificates(key.getKeyInfo()));
                }
            }
            return new DummySamlClient(relyingPartyIdentifier, assertionConsumerServiceUrl,
                    realClient.getIdentityProviderUrl(), entity.getEntityID(), certificates, samlBinding, dummyFile);
        }
        catch (SamlException e) {
            // Rethrown unchanged so the generic catch below does not wrap it again.
            throw e;
        }
        catch (Exception e) {
            throw new SamlException("Cannot read the identity provider metadata", e);
        }
    }

    @Override
    public SamlResponse processPostFromIdentityProvider(HttpServletRequest request) throws SamlException {
        // The request is ignored, and the file is read on every call, so each post yields the same
        // response.
        final String encodedResponse = FileUtil.getFileContent(dummyFile);
        if (StringUtil.isNullOrEmpty(encodedResponse)) {
            throw new SamlException("No SAML response in " + dummyFile);
        }
        // trim drops the file's trailing line break before Base64 decoding.
        return decodeAndValidateSamlResponse(encodedResponse.trim());
    }
}
