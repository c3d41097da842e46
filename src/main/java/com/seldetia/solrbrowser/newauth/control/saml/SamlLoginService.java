/*
 * Starts SAML logins and sends SAML logout requests. As a param responder, it sends the browser to
 * the identity provider and passes a RelayState rebuilt from the current request URL. As a logout
 * handler, it reacts to user-triggered logouts. It builds a Base64 LogoutRequest through
 * SamlLogoutHandler and posts it through the browser to the configured logout URL. The SAML client
 * is built lazily from the entity ID, the assertions URL and the IdP metadata URL, and is then
 * kept in a field. The configuration must be set before the first login or logout.
 */
package com.seldetia.solrbrowser.newauth.control.saml;

import com.coveo.saml.BrowserUtils;
import com.coveo.saml.SamlClient;
import com.coveo.saml.SamlException;
import com.google.common.base.Strings;
import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.paramresponder.IParamResponder;
import com.seldetia.solrbrowser.newauth.control.authenticate.ILogoutHandler;
import com.seldetia.solrbrowser.newauth.control.authenticate.LogoutReason;
import com.seldetia.solrbrowser.newauth.control.authenticate.impl.authenticator.SamlAuthenticator;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringAuthInfo;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class handles login redirecting to the SAML provider and RelayState creation.
 */
public class SamlLoginService implements IParamResponder, ILogoutHandler{
	
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SamlLoginService.class);
	
	/**
	 * Cached after the first successful creation. If creation fails it stays null, and the next
	 * login tries again.
	 */
	private SamlClient client;
	/**
	 * Cached entity ID, re-read from configuration while it is null or empty.
	 */
	private String id;
	private String assertionsUrl;
	private SamlAuthenticator samlAuth;
	/**
	 * Every read from this provider uses an empty prefix.
	 */
	private IConfigurationServiceProvider config;

    public IConfigurationServiceProvider getConfig() {
		return this.config;
	}

	public void setConfig(IConfigurationServiceProvider config) {
		this.config = config;
	}

	private String getId() {
        if(StringUtil.isNullOrEmpty(id)) {
            id = config.getStringEntry("", PropertieEntry.SAML_ENTITY_ID); 
        }
        return id;
    }

    private String getAssertionsUrl() {
        if(StringUtil.isNullOrEmpty(assertionsUrl)) {
            assertionsUrl = config.getStringEntry("", PropertieEntry.SAML_ASSERTIONS_URL);  
        }
        return assertionsUrl;
    }

    /**
     * Opens a new stream to the configured metadata URL on each call. Only the first successful
     * client creation needs it.
     */
    private InputStreamReader getMetaData() throws Exception {
        URL url = new URL(config.getStringEntry("", PropertieEntry.SAML_IDENTITY_PROVIDER_METADATA_URL));
        return new InputStreamReader(url.openStream());
    }

	/**
	 * Creation errors are logged and turn into a null return, which login treats as a failure.
	 */
	private SamlClient getClient(HttpServletRequest req, HttpServletResponse resp) {
		if(client == null) {
			try {
				client = SamlClient.fromMetadata(getId(), getAssertionsUrl(), getMetaData(), SamlClient.SamlIdpBinding.Redirect);
			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
			}
		}
		return client;
	}

	public void login(HttpServletRequest req, HttpServletResponse resp) {

        SamlClient cli = getClient(req, resp);
        // Without a client the login ends after a warning, and the response is left untouched.
        if(cli == null) {
        	LOGGER.warn("can not login, client failure!");
        	return;
        }
        try {
        	// Builds the AuthNRequest and redirects to the SAML IdP, passing the rebuilt request as RelayState
            cli.redirectToIdentityProvider(resp, buildRelayState(req));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SamlException e) {
            e.printStackTrace();
        }
    }
    
    /** Rebuilds the original request URL with its parameters (except "login" and "SAMLResponse") for use as "RelayState".
     * Parameters configured as special parameters get their values replaced by the configured ones.
     * @param req original HttpServletRequest
     * @return the request URL where the parameters of the original request are given as GET parameters.
     */
    protected String buildRelayState(HttpServletRequest req) {
    	// Maps a parameter name to a comma-separated replacement. With lang mapped to "de,en", a
    	// request param lang=fr is emitted as lang=de&lang=en.
    	Map<String, String> specialParamMappings = getConfig().getStringMapEntry("", PropertieEntry.SAML_REDIRECT_SPECIAL_PARAMS);
    	// Example: request URL /app with params a=[1,2] and login=x gives "/app?a=1&a=2". Values
    	// are URL-encoded, and a request with no kept params still ends in "?".
    	return req.getRequestURL()
    	            .append("?")
    	            .append(req.getParameterMap()
    	                    .entrySet()
    	                    .stream()
    	                    .filter(entry -> !"login".equals(entry.getKey()))
    	                    .filter(entry -> !"SAMLResponse".equals(entry.getKey()))
    	                    .map(entry -> {
    	                    	String key = entry.getKey();
    	                    	String[] values = entry.getValue();
    	                    	// Replacement applies only to parameters that are present in the
    	                    	// request. A mapped name that is missing from the request is not
    	                    	// added.
    	                    	if(specialParamMappings.containsKey(key)) {
    	                    		values = specialParamMappings.get(key).split(",");
    	                    	}
    	                        return new AbstractMap.SimpleEntry<String, String[]>(key, values);
    	                    })
    	                    .map(entry -> {
    	                        // The key is encoded once and repeated for each value, so key k
    	                        // with values [x,y] becomes "k=x&k=y".
    	                        String paramPrefix = StringUtil.encodeUTF8(entry.getKey()) + "=";
    	                        String param = "";
    	                        for(String val : entry.getValue()) {
    	                            // The separator goes only between values, so a single value
    	                            // produces no "&".
    	                            if(param.length() != 0) {
    	                                param += "&";
    	                            }
    	                            param += paramPrefix + StringUtil.encodeUTF8(val);
    	                        }
    	                        return param;
    	                    })
    	                    .collect(Collectors.joining("&")))
    	            .toString();
    }

	@Override
	public boolean handleParamAction(String[] paramValues, FacesContext context) {
		// Assumes a servlet-based JSF environment, since both casts fail otherwise.
		HttpServletRequest request = (HttpServletRequest) context.getExternalContext().getRequest();
		HttpServletResponse response = (HttpServletResponse) context.getExternalContext().getResponse();
		login(request, response);
		
		// Reports the parameter as handled even when login returned early without a client.
		return true;
	}

	public SamlAuthenticator getSamlAuth() {
		return samlAuth;
	}

	public void setSamlAuth(SamlAuthenticator samlAuth) {
		this.samlAuth = samlAuth;
	}

	@Override
	public void onLogout(User loggedOutUser, LogoutReason reason) {
		// Only user-triggered logouts send a SAML LogoutRequest. Any other reason returns with no
		// output.
		if (!reason.equals(LogoutReason.USER_TRIGGERED)) {
			return;
		}
		
		String logoutRequest = "";
		Map<String, String> samlLogoutRequestData = collectSamlLogoutRequestData(loggedOutUser);
		
		// A new handler is made per logout, so each request carries a fresh ID and issue instant.
		SamlLogoutHandler samlLogoutHandler = new SamlLogoutHandler(samlLogoutRequestData);
		samlLogoutHandler.setConfigurationService(config);

		// Needs a current FacesContext, so this must run inside a JSF request.
		HttpServletResponse response = (HttpServletResponse) FacesContext.getCurrentInstance().getExternalContext()
				.getResponse();

		try {
			logoutRequest = samlLogoutHandler.getSamlLogoutRequest();
			// The Base64 request is sent as the single form value SAMLRequest to the same logout
			// URL that the handler puts in Destination.
			BrowserUtils.postUsingBrowser(getConfig().getStringEntry("", PropertieEntry.USER_LOGOUT_URL), response,
					getSamlLogoutValues(logoutRequest));
		} catch (IOException e) {
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * NameID comes from the SAMLTICKET auth info and SessionIndex from SAMLSESSIONINDEX. A missing
	 * value becomes an empty string.
	 */
	private Map<String, String> collectSamlLogoutRequestData(User loggedOutUser) {
		Map<String, String> samlLogoutRequestData = new HashMap<String, String>();
		String samlNameId = Strings.nullToEmpty(loggedOutUser.getAuthInfos().get(StringAuthInfo.SAMLTICKET));
		samlLogoutRequestData.put("NameID", samlNameId);
		String samlSessionIndex = Strings.nullToEmpty(loggedOutUser.getAuthInfos().get(StringAuthInfo.SAMLSESSIONINDEX));
		samlLogoutRequestData.put("SessionIndex", samlSessionIndex);
		return samlLogoutRequestData;
	}

	private Map<String, String> getSamlLogoutValues(String samlLogoutRequest) {
		Map<String, String> values = new HashMap<String, String>();
		values.put("SAMLRequest", samlLogoutRequest);
		return values;
	}
}
