/*
 * Rewrites SEO request paths into their normal URIs and then forwards or redirects to them. init
 * reads an exclusion regex and the bean names of the URI controller and the configuration service.
 * doFilter looks those beans up on the first request that finds them missing and keeps them in
 * fields that every later request shares. The filter acts only while the configuration flag under
 * PROPERTY_IS_ACTIVE is true and the controller recognises the path. The public lookup methods
 * delegate to the same controller and return null while none is set.
 */
package com.seldetia.solrbrowser.view.seo.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.seo.ISeoUriController;
import com.seldetia.solrbrowser.util.impl.SHIUrlUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.view.ParamBB;
import com.seldetia.solrbrowser.view.seo.ISeoFilter;
import com.seldetia.solrbrowser.view.util.JSFUtil;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet filter that maps SEO URIs to their normal URIs. Any request it does not handle, or that
 * fails on the way before the forward or redirect, goes on down the chain unchanged.
 */
public class SeoFilter implements ISeoFilter {
	private static final ISHILogger LOGGER = ShiLoggerFactory
			.getLogger(SeoFilter.class);

	/**
	 * Ends with a dot, so keys read as the class name plus the suffix, for example the class name
	 * followed by ".ISACTIVE".
	 */
	private static final String PROPERTY_PREFIX = SeoFilter.class.getName() + ".";
	/**
	 * Set to true on the request just before it is dispatched, marking it as rewritten by this
	 * filter.
	 */
	public static final String REQ_ATTR_IS_FORWARDED_SEO_URI = PROPERTY_PREFIX
			+ "IS_FORWARDED_SEO_URL";

	public static final String PROPERTY_IS_ACTIVE = PROPERTY_PREFIX
			+ "ISACTIVE";

	private static final String INIT_PARAM_EXLUDE_URL_PATTERN = "exclude.url.pattern";

	/**
	 * Stays null when the init parameter is absent or does not compile; then no URL is excluded.
	 */
	private Pattern excludePattern = null;

	/**
	 * Both collaborators are cached after the first successful lookup. Setting them beforehand
	 * through the setters skips the bean lookup, and with it the refreshTables call.
	 */
	private IConfigurationServiceProvider configurationServiceProvider = null;
	private ISeoUriController seoUriController = null;

	/**
	 * Bean names, filled by init with defaults when the init parameters are empty.
	 */
	private String seoUriControllerName;

	private String configName;

	public SeoFilter() {
	}

	public void destroy() {
	}

	/**
	 * Every exception thrown inside the try before the forward or redirect means "not handled here":
	 * the catch logs it only if it has a message, then passes the request on. The bare throws are the
	 * quiet paths. A failure of the forward or redirect itself is thrown on.
	 */
	public void doFilter(final ServletRequest servletRequest,	final ServletResponse servletResponse, final FilterChain filterChain) throws IOException, ServletException {
		final HttpServletRequest httpServletRequest = (HttpServletRequest) servletRequest;
		final HttpServletResponse httpResponse = (HttpServletResponse) servletResponse;

		if (excludePattern != null) {
			final String requestUrl = httpServletRequest.getRequestURL()
					.toString();
			if (excludePattern.matcher(requestUrl).find()) {
				LOGGER.info("url is excluded by excludePattern: " + requestUrl);
				filterChain.doFilter(servletRequest, servletResponse);
				return;
			}
		}

		boolean dispatched = false;
		try {
			if (getConfigurationServiceProvider() == null) {
				final IConfigurationServiceProvider config = (IConfigurationServiceProvider) JSFUtil.findBeanWithException(this.configName, httpServletRequest, httpResponse);
				// The cast above already throws ClassCastException for a bean of the wrong type,
				// and the catch turns that into a pass-on. This check therefore only filters out
				// null.
				if (config instanceof IConfigurationServiceProvider) {
        			setConfigurationServiceProvider(config);
				}
			}
			
			if (getSeoUriController() == null) {
				final ISeoUriController controller = (ISeoUriController) JSFUtil.findBeanWithException(this.seoUriControllerName, httpServletRequest, httpResponse);
				if (controller instanceof ISeoUriController) {
					setSeoUriController(controller);
					// Tables are refreshed once, when the controller is first cached.
					getSeoUriController().refreshTables();
				}
			}

			// A committed response can be neither forwarded nor redirected, so the request is
			// passed on.
			if (servletResponse.isCommitted()) {
				throw new Exception("response is already commited");
			}

			// A missing configuration provider counts as inactive.
			boolean isActive = false;
			
			if(getConfigurationServiceProvider()!=null){
				isActive = getConfigurationServiceProvider().getBoolean(PROPERTY_IS_ACTIVE, false);
			}

			if (!isActive) {
				throw new Exception();
			}
			
			// getRequestURI gives the path without the query string. Characters that URI.create
			// rejects raise IllegalArgumentException, which ends up passing the request on.
			final URI requestURI = URI.create(httpServletRequest.getRequestURI());
			
			if(!isSeoUri(requestURI)){
				LOGGER.info("doFilter: no seo uri: "+requestURI);
				throw new Exception();
			}
			
			String normalUri = getNormalUri(requestURI);
			if(normalUri==null){
				throw new Exception("could not get normalUri for uri: "+requestURI);
			}

			// Each parameter of the normal URI that the request already carries is reset with a
			// null value. For example, with normal URI "/app/list.jsf?cat=5&page=2" and request
			// "?page=3", page is reset in normalUri, so only the request's value remains. The
			// parsed map still holds both keys and feeds paramBB.
			final int queryStringPos = normalUri.indexOf('?');
			if (queryStringPos > -1) {
				final HashMap<String, String> paramsMap = SHIUrlUtil.getParamsMap(normalUri.substring(queryStringPos + 1));
				for (String key : paramsMap.keySet()) {
					if (httpServletRequest.getParameter(key) != null) {
						normalUri = SHIUrlUtil.setParameter(normalUri, key,	null);
					}
				}
				if (StringUtil.isNullOrEmpty(httpServletRequest.getParameter("docId"), true)) {
					// the faces context stays current while the parameter model (and the data access
					// behind it) is updated
					final ParamBB bb = (ParamBB) JSFUtil.findBeanWithException("paramBB", httpServletRequest, httpResponse, false);
					if(bb instanceof ParamBB){
						bb.updateParamModel(paramsMap);
					}
					JSFUtil.removeFacesContext();
				}
			}
			// The dispatcher path must not include the context path. For example, "/shop/list.jsf"
			// with context "/shop" becomes "/list.jsf". The redirect branch prepends the context
			// path again.
			String normalUriNoContextPath = normalUri;
			String contextPath = httpServletRequest.getContextPath();
			if(!StringUtil.isNullOrEmpty(contextPath)){
				normalUriNoContextPath = normalUriNoContextPath.replaceFirst(Pattern.quote(contextPath),  "");
			}

			LOGGER.info("forwarding url '" + requestURI + "' to '"+ normalUri + "'");
			servletRequest.setAttribute(REQ_ATTR_IS_FORWARDED_SEO_URI, new Boolean(true));
			// Set before dispatching so that a failing forward or redirect is thrown on, not sent
			// down the chain on a response already in use.
			dispatched = true;
			// The field is non-null here, because reaching this point required the active flag,
			// which needs the provider. The configuration entry picks a server-side forward over a
			// client redirect.
			if(this.configurationServiceProvider.getBooleanEntry(PROPERTY_PREFIX, PropertieEntry.SEOFILTER_FORWARD_URI)){
				httpServletRequest.getRequestDispatcher(normalUriNoContextPath).forward(servletRequest,servletResponse);
			}
			else{
				httpResponse.sendRedirect(httpServletRequest.getContextPath()+normalUriNoContextPath);
			}
		} catch (final Exception e) {
			if (dispatched) {
				if (e instanceof IOException) {
					throw (IOException) e;
				}
				throw e instanceof ServletException ? (ServletException) e : new ServletException(e);
			}
			if(e.getMessage()!=null){
				LOGGER.error("doFilter: " + e.getMessage());
			}
			filterChain.doFilter(servletRequest, servletResponse);
		}
	}

	/**
	 * Returns null when there is no controller, when the controller returns null, or when it
	 * throws (logged with the stack trace). doFilter treats null as "not handled".
	 */
	private String getNormalUri(final URI requestURI){
		String result = null;
		if (getSeoUriController() != null) {
			try{
				final URI temp = getSeoUriController().createNormalUri(requestURI);
				if(temp!=null){
					result = temp.toString();
				}
			}
			catch(Exception exception){
				LOGGER.error("exception:", exception);
			}
		}
		return result;
	}

	/**
	 * Returns false while no controller is cached. The controller receives the path as a string.
	 */
	private boolean isSeoUri(final URI requestURI){
		boolean result = false;
		if (getSeoUriController() != null) {
			result = getSeoUriController().isSeoUri(requestURI.toString());
		}
		return result;
	}

	/**
	 * A bad exclusion pattern is logged and never fails init; the filter then excludes nothing.
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
		final String excludeUrlPattern = filterConfig
				.getInitParameter(INIT_PARAM_EXLUDE_URL_PATTERN);
		if (!StringUtil.isNullOrEmpty(excludeUrlPattern)) {
			try {
				this.excludePattern = Pattern.compile(excludeUrlPattern);
				LOGGER.debug("excludeUrlPattern: " + excludeUrlPattern);
			} catch (final PatternSyntaxException e) {
				LOGGER.error("invalid parameter " + INIT_PARAM_EXLUDE_URL_PATTERN + ": "
						+ excludeUrlPattern, e);
			}
		}

		this.seoUriControllerName = filterConfig.getInitParameter("seoUriControllerName");
		if(StringUtil.isNullOrEmpty(this.seoUriControllerName)){
			this.seoUriControllerName = "seoUriController";
		}
		this.configName = filterConfig.getInitParameter("configName");
		if(StringUtil.isNullOrEmpty(this.configName)){
			this.configName = "configurationService";
		}
	}

	@Override
	public void setSeoUriController(ISeoUriController seoUriController) {
		this.seoUriController = seoUriController;
	}

	@Override
	public ISeoUriController getSeoUriController() {
		return seoUriController;
	}
	
	@Override
	public String getSeoByUri(URI normalUri){
		// Converts with toString and reuses the String overload. The same holds for getUriBySeo.
		return getSeoByUri(normalUri.toString());
	}
	
	@Override
	public String getSeoByUri(String normalUri){
		String result = null;
		if (getSeoUriController() != null) {
			result = getSeoUriController().getSeoByUri(normalUri);
		}
		return result;
	}
	
	@Override
	public String getUriBySeo(URI seoUri) {
		return getUriBySeo(seoUri.toString());
	}
	
	@Override
	public String getUriBySeo(String seoUri) {
		String result = null;
		if (getSeoUriController() != null) {
			result = getSeoUriController().getUriBySeo(seoUri);
		}
		return result;
	}

	@Override
	public void setConfigurationServiceProvider(IConfigurationServiceProvider configurationServiceProvider) {
		this.configurationServiceProvider = configurationServiceProvider;
	}
	@Override
	public IConfigurationServiceProvider getConfigurationServiceProvider() {
		return configurationServiceProvider;
	}
	
}
