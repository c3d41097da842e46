/*
 * Servlet filter that logs the names of incoming request parameters and, for configured special
 * parameters, calls param responder beans before passing the request on. init reads the special
 * parameter names from a pipe-separated init parameter. doFilter checks each name against the
 * request; when one is present, it fetches that parameter's responder bean names from the
 * configuration service and hands each responder the parameter's values. The configuration service
 * bean is looked up on the first request that has special parameters configured and then kept in a
 * field. The chain continues after the responders have run.
 */
package com.seldetia.solrbrowser.newauth.view.authenticate;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.paramresponder.IParamResponder;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;
import com.seldetia.solrbrowser.view.util.JSFUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AuthFilter implements Filter {
	
	private final static ISHILogger LOGGER = ShiLoggerFactory.getLogger(AuthFilter.class);
	
	private final static String AUTHCONTROLLER_NAME_DEFAULT = "authController";
	
	/**
	 * Null when no specialParams init parameter is set, which skips responder handling entirely.
	 */
	private List<String> specialParams;

	private IAuthController authController;
	
	private String authControllerName;

	/**
	 * Filled on first use in doFilter and then shared by every later request this filter instance
	 * handles.
	 */
	private IConfigurationServiceProvider config;
       
	@Override
	public void destroy() {

	}
       
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		Map<String,String[]> paramMap = request.getParameterMap();
		
		StringBuilder paramMapString = new StringBuilder();
		
		// only parameter names are logged, values may contain credentials
		paramMap.entrySet().stream().forEach( entry -> {
		    paramMapString.append("\n");
		    paramMapString.append(entry.getKey());
		});
		
		LOGGER.info("incoming paramMap: " + paramMapString.toString());
		
		if (specialParams != null) {
			// Looked up only when special parameters exist, and kept afterwards so that later
			// requests reuse the same bean.
			if (config == null) {
				 config = (IConfigurationServiceProvider) JSFUtil.findBean(
					"configurationService", (HttpServletRequest) request, (HttpServletResponse) response, true);
			}

			// Each configured special parameter is handled in configuration order.
			specialParams.stream().forEach( specialParam -> handleSpecialParam(specialParam, paramMap, (HttpServletRequest) request, (HttpServletResponse) response));
		}
		
		// Runs after every responder, whether or not any special parameter matched.
		chain.doFilter(request, response);
	}

	private void handleSpecialParam(String specialParam, Map<String, String[]> paramMap, HttpServletRequest request, HttpServletResponse response) {
		if (paramMap.containsKey(specialParam)) {
			// Responder names are read per special parameter, keyed by that parameter's name.
			List<String> paramResponderNames = config.getListEntry("", PropertieEntry.AUTH_FILTER_PARAM_RESPONDER, specialParam);			
			paramResponderNames.stream().forEach( paramResponderName -> triggerParamResponder(specialParam, paramMap, paramResponderName, request, response));
		}
	}

	private void triggerParamResponder(String specialParam, Map<String, String[]> paramMap, String paramResponderName, HttpServletRequest request, HttpServletResponse response) {
		// Null names and beans that cannot be found are skipped silently.
		if (paramResponderName != null) {
			IParamResponder paramResponder = (IParamResponder) JSFUtil.findBean(
					paramResponderName, request, response, true);
			if (paramResponder != null) {
				// Receives all the values given for the parameter, as an array.
				paramResponder.handleParamAction(paramMap.get(specialParam));
			}
		}
	}

	@Override
	public void init(FilterConfig config) throws ServletException {
		String authControllerName = config.getInitParameter("authControllerName");
		 
		// A missing or empty init parameter falls back to the default controller name.
		if (authControllerName == null || "".equals(authControllerName)) {
			this.authControllerName = AUTHCONTROLLER_NAME_DEFAULT;
   	 	} else {
   	 		this.authControllerName = authControllerName;
   	 	}
		
		String specialParamsString = config.getInitParameter("specialParams");
		if (specialParamsString != null && !"".equals(specialParamsString)) {
			// Example: "login|sso" becomes the fixed-size list [login, sso]; split takes a regex,
			// so the pipe has to be escaped.
			this.specialParams = Arrays.asList(specialParamsString.split("\\|"));
		} else {
			this.specialParams = null;
		}
	}
}
