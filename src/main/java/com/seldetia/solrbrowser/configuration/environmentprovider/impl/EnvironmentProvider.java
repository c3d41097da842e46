/*
 * Derives environment data for the running web app: the app's file-system path, plus URL, base
 * URL, context, host, domain and subdomain parsed from the current JSF request or from an
 * explicitly passed servlet request. Each getter re-parses the current request and stores the
 * result in lastRequestInfos, so calls made outside a request return the last values seen, or
 * empty strings before any request. The user name comes from an optional provider, and the last
 * non-empty name is remembered.
 */
package com.seldetia.solrbrowser.configuration.environmentprovider.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.environmentprovider.IEnvironmentProvider;
import com.seldetia.solrbrowser.configuration.usernameprovider.IUserNameProvider;
import com.seldetia.solrbrowser.configuration.util.IBaseUrlProvider;
import com.seldetia.solrbrowser.util.impl.SHIProgrammingUtil;
import com.seldetia.solrbrowser.util.impl.SHIWebUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public class EnvironmentProvider implements IEnvironmentProvider, IBaseUrlProvider {
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(EnvironmentProvider.class);

	private String appPath = "";

	private class RequestInfos {
		private String url = "";
		private String uri = "";
		private String context = "";
		private String host = "";
		private String domain = "";
		private String subDomain = "";

		private String baseUrl = ""; // url up to and including the context path, without trailing slash
	}

	private IUserNameProvider userNameProvider;

	/**
	 * Does nothing when no FacesContext exists at construction; outside JSF, call the public
	 * initEnvironment overload instead.
	 */
	@PostConstruct
	private void initEnvironment() {
		FacesContext fc = FacesContext.getCurrentInstance();
		if (fc == null) {
			return;
		}
		ExternalContext context = fc.getExternalContext();
		// The app path is read once, at initialisation, as the real path of the web root; it is
		// not refreshed per request.
		appPath = ((ServletContext) context.getContext()).getRealPath("/");
		getRequestInfos();
	}
	
	public void initEnvironment(ServletContext context, HttpServletRequest request) {
		this.appPath = context.getRealPath("/");
		getRequestInfos(request);
	}
	
	/**
	 * Falls back to the cached infos when no JSF request is available, so the getters can return
	 * empty fields before any request was seen.
	 */
	private RequestInfos getRequestInfos() {
		FacesContext fc = FacesContext.getCurrentInstance();
		if (fc == null) {
			LOGGER.warn("got no facesContext");
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("got no facesContext! callstack is: " + SHIProgrammingUtil.getCallStack());
			}
			return lastRequestInfos;
		}
		ExternalContext ec = fc.getExternalContext();
		if (ec == null) {
			LOGGER.warn("got no externalContext");
			return lastRequestInfos;
		}
		Object request = ec.getRequest();
		if (!(request instanceof HttpServletRequest)) {
			LOGGER.warn("got no HttpServletRequest: " + request);
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("got no HttpServletRequest! callstack is: " + SHIProgrammingUtil.getCallStack());
			}
			// For a non-HTTP request only the context can be read, so the other fields keep the
			// values of the last HTTP request.
			return getRequestInfos(ec);
		}
		return getRequestInfos((HttpServletRequest) request);
	}

	private RequestInfos lastRequestInfos = new RequestInfos();

	private RequestInfos getRequestInfos(HttpServletRequest request) {
		HttpServletRequest httpRequest = request;
		RequestInfos currentRequestInfos = new RequestInfos();

		currentRequestInfos.url = httpRequest.getRequestURL().toString();
		currentRequestInfos.uri = httpRequest.getRequestURI().toString();
		// Strips one leading and one trailing slash, so "/app/" becomes "app" and an empty context
		// path stays "".
		currentRequestInfos.context = httpRequest.getContextPath().replaceAll("^/|/$", "");
		currentRequestInfos.host = httpRequest.getServerName();
		currentRequestInfos.domain = httpRequest.getServerName().replaceAll(".*\\.(?=.*\\.)", "");
		currentRequestInfos.subDomain = httpRequest.getServerName().replace("." + currentRequestInfos.domain, "").replace(currentRequestInfos.domain, "");

		currentRequestInfos.baseUrl = currentRequestInfos.url.substring(0, currentRequestInfos.url.length() - currentRequestInfos.uri.length() + currentRequestInfos.context.length() + 1);
		if (currentRequestInfos.baseUrl != null && currentRequestInfos.baseUrl.endsWith("/")) {
			currentRequestInfos.baseUrl = currentRequestInfos.baseUrl.substring(0, currentRequestInfos.baseUrl.length() - 1);
		}

		// Replaces the cached object rather than mutating it, so the fallback paths always see the
		// newest full parse.
		lastRequestInfos = currentRequestInfos;
		return lastRequestInfos;
	}

	private RequestInfos getRequestInfos(ExternalContext context) {
		// the only easily available information we could get :-/
		lastRequestInfos.context = context.getApplicationContextPath().replaceAll("^/|/$", "");
		return lastRequestInfos;
	}

	public String getURL() {
		return getRequestInfos().url;
	}

	public String getBaseURL() {
		return getRequestInfos().baseUrl;
	}

	public String getContext() {
		return getRequestInfos().context;
	}

	public String getHost() {
		return getRequestInfos().host;
	}

	public String getDomain() {
		return getRequestInfos().domain;
	}

	public String getSubDomain() {
		return getRequestInfos().subDomain;
	}

	private String lastUserName = null;

	public String getUserName() {
		String userName = null;
		if (userNameProvider != null) {
			userName = userNameProvider.getUserName();
		}
		// A null or empty name from the provider, or a missing provider, falls back to the last
		// non-empty name, which may itself be null.
		if (StringUtil.isNullOrEmpty(userName)) {
			userName = lastUserName;
		} else {
			lastUserName = userName;
		}
		return userName;
	}

	public String getAppPath() {
		return appPath;
	}

	public IUserNameProvider getUserNameProvider() {
		return userNameProvider;
	}

	public void setUserNameProvider(IUserNameProvider userNameProvider) {
		this.userNameProvider = userNameProvider;
	}
	
	@Override
	public List<String> getClientIPs() {
		try {
			FacesContext ctx = FacesContext.getCurrentInstance();
			if (ctx == null) {
				// Without a JSF context the result is null; a failing cast or lookup is logged and
				// also yields null.
				return null; 
			}
			return SHIWebUtil.getAllClientIPs((HttpServletRequest) ctx.getExternalContext().getRequest());
		} catch (Exception e) {
			LOGGER.error("error getting client IP addresses", e);
			return null;
		}
	}
}
