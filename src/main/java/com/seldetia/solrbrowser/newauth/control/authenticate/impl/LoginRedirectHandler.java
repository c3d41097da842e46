/*
 * Redirects the browser after login to a configured target through the current JSF context. A
 * target starting with "http" is used as the URL itself; any other value is taken as a document id
 * and sent to document.jsf. An empty target, or a call outside a JSF request, causes no redirect.
 */
package com.seldetia.solrbrowser.newauth.control.authenticate.impl;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.newauth.control.authenticate.ILoginHandler;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;

public class LoginRedirectHandler extends Controller implements ILoginHandler {
	private static final String DOC_BASE_URL = "document.jsf";
	
	public LoginRedirectHandler() {
		super();
	}

	@Override
	public void onLogin(final User loggedInUser) {
		// redirect to the configured target (a URL or a document id) after login
		final String target = getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.LOGIN_HANDLER_REDIRECT_DOCID);
		
		if (!target.isEmpty()) {
			final Map<String, List<String>> parameters = new HashMap<String, List<String>>();
			final String baseURL;
			// Only the "http" prefix is checked, so both http and https URLs pass through without
			// parameters.
			if (target.startsWith("http"))
				baseURL = target;
			else {
				baseURL = DOC_BASE_URL;
				// A target of "123" becomes document.jsf with docId=123 and event=navigation,
				// encoded by the external context.
				parameters.put("docId", Arrays.asList(target));
				parameters.put("event", Arrays.asList("navigation"));
			}
			
			final FacesContext context = FacesContext.getCurrentInstance();
			// No FacesContext exists outside a JSF request, and then the login simply proceeds
			// without a redirect.
			if (context != null) {
				final String targetURL = context.getExternalContext().encodeRedirectURL(baseURL, parameters);
				try {
					context.getExternalContext().redirect(targetURL);
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
