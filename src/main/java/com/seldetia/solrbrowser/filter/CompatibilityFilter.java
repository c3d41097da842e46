/*
 * Looks up, for each request, the configuration bean named by the configName init parameter,
 * falling back to configurationService, and reads COMPATIBILITY_FILTER_MODE from it to decide on
 * the header. Lookup failures only log an error and the request still moves on down the chain.
 */
package com.seldetia.solrbrowser.filter;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.view.util.JSFUtil;
import com.seldetia.solrbrowser.view.util.SHIViewException;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Filter that sets the X-UA-Compatible header to the configured IE emulation mode.
 */
public class CompatibilityFilter implements Filter {
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(CompatibilityFilter.class);
	private String configName;
	/**
	 * Never assigned here, so getIntEntry always receives null as its prefix.
	 */
	private String propertiePrefix;

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		configName = filterConfig.getInitParameter("configName");
		if (StringUtil.isNullOrEmpty(configName)) configName = "configurationService";
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse)response;
		try {	
			// A null bean and a SHIViewException both leave the response without the header.
			IConfigurationServiceProvider config = (IConfigurationServiceProvider) JSFUtil.findBeanWithException(configName, httpRequest, httpResponse);
			if(config != null){
				int ieMode = config.getIntEntry(propertiePrefix, PropertieEntry.COMPATIBILITY_FILTER_MODE);
				// A mode of -1 disables the header; a mode of 10, for example, sends
				// IE=EmulateIE10.
				if(ieMode != -1){
					((HttpServletResponse) response).setHeader("X-UA-Compatible", "IE=EmulateIE"+ieMode);
				}
			}
		} catch (SHIViewException e) {
			LOGGER.error("No config for CompatibilityFilter was found.");
		}
		// Runs after the header is set, because headers cannot change once the response body is
		// committed.
		chain.doFilter(request, response);

	}

	@Override
	public void destroy() {
	}
}
