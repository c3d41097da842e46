/*
 * Authenticates a JSF request from a SAML post by delegating to a SamlAuthHelper, which is created
 * on first use from this authenticator's configuration. The helper's trace is wrapped in an XML
 * document with a root element that also records whether a user was found. The trace reaches the
 * servlet response only when AUTH_FILTER_TERMINATE is true for this property prefix; otherwise it
 * goes to a writer that discards everything.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.impl.authenticator;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.newauth.model.authenticate.AuthMessageList;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;

import java.io.IOException;
import java.io.Writer;
import java.util.Optional;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SamlAuthenticator extends DefaultAuthenticator {
    /**
     * Kept after first use, so the helper's cached SAML client is reused across calls.
     */
    private SamlAuthHelper helper = null;

    private SamlAuthHelper getHelper() {
        if (helper == null) {
            helper = new SamlAuthHelper(getConfiguration());
        }
        return helper;
    }

    /**
     * Discards all output, so the helper and authenticate can write without checking where the
     * trace goes.
     */
    private class DummyWriter extends Writer {

        @Override
        public void write(char[] cbuf, int off, int len) throws IOException {
            // do nothing here
        }

        @Override
        public void flush() throws IOException {
            // do nothing here
        }

        @Override
        public void close() throws IOException {
            // do nothing here
        }
    }

    @Override
    public User authenticate(AuthMessageList authMessageList) {
        // Without a current FacesContext nothing is attempted and null is returned.
        final FacesContext context = FacesContext.getCurrentInstance();
        if (null != context) {
            // try-with-resources closes whichever writer was chosen once the user is known; an
            // IOException from writing or closing prints a stack trace and leads to null.
            try (Writer writer = getWriter(context)) {
                try {
                    writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
                    writer.write("<root>");
                    writer.write("<FacesContext>true</FacesContext>");
                    Optional<User> user = getHelper().getUser((HttpServletRequest) context.getExternalContext().getRequest(), writer);
                    writer.write("<user>" + user.isPresent() + "</user>");
                    writer.write("</root>");
                    // Absence of a user is reported as null, the same value this method gives on
                    // any failure.
                    return user.orElse(null);
                }
                catch (final IOException e) {
                    e.printStackTrace();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Any exception while reading the flag or the response falls back to the discarding writer.
     */
    private Writer getWriter(FacesContext context) {
        Writer writer = new DummyWriter();
        try {
            if (getConfiguration().getBooleanEntry(getPropertyPrefix(), PropertieEntry.AUTH_FILTER_TERMINATE)) {
                writer = ((HttpServletResponse) context.getExternalContext().getResponse()).getWriter();
            }
        }
        catch (final Exception e) {

        }
        return writer;
    }

}
