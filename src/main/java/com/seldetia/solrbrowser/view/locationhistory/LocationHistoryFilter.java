/*
 * Servlet filter that records each non-AJAX request in the location history before passing it on.
 * It builds a FacesContext for the raw request and finds the "locationHistoryBB" bean. It then
 * either pops the history, when the request carries browserBack=true, or pushes the request URI
 * with its query string. The finally block always removes the FacesContext and continues the
 * chain, so a failed lookup or an early return never stops the request being served.
 */
package com.seldetia.solrbrowser.view.locationhistory;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.view.util.JSFUtil;
import com.seldetia.solrbrowser.view.util.SHIViewException;

import java.io.IOException;

import javax.faces.context.FacesContext;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * filtra as requisicoes recebidas no contexto, para guarda no seu respectivo historico de navegacao
 */
public class LocationHistoryFilter implements Filter 
{
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(LocationHistoryFilter.class);
	private static final String LOCATION_HISTORY_BB = "locationHistoryBB";
	
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException 
	{
		HttpServletRequest httpServletRequest = (HttpServletRequest) request;
		HttpServletResponse  httpServletResponse = (HttpServletResponse) response;
		LocationHistoryBB locationHistoryBB = null;
		try
		{	
			FacesContext facesContext = JSFUtil.getFacesContext(httpServletRequest, httpServletResponse);
			LOGGER.info("created facesContext");
			
			locationHistoryBB = (LocationHistoryBB) JSFUtil.findBeanWithException(LOCATION_HISTORY_BB, facesContext);
			
			//if bean not found or resquest is a ajax one, just return serving the request
			if (locationHistoryBB==null || facesContext.getPartialViewContext().isAjaxRequest()) 
			{
				// Returning here still runs the finally block; only the history update is skipped.
				return;
			}
			
			Object isBrowserBack = httpServletRequest.getParameter(LocationHistoryController.BROWSERBACK_PARAMKEY);
			// Only a value that parses as true, ignoring case, counts as a back navigation;
			// anything else is pushed as a normal visit.
			if(isBrowserBack != null && Boolean.parseBoolean(isBrowserBack.toString()))
			{
				locationHistoryBB.onBrowserBack(); 
			}
			else
			{
				String currentLocationUri = httpServletRequest.getRequestURI();
				if(!StringUtil.isNullOrEmpty(httpServletRequest.getQueryString())){
					// The query string is kept so pages that differ only in parameters are
					// separate entries: "/app/doc" with "id=5" is pushed as "/app/doc?id=5".
					currentLocationUri += "?" + httpServletRequest.getQueryString();
				}
				
					locationHistoryBB.pushLocationStack(currentLocationUri);
			}
		} 
		catch (SHIViewException e)
		{
			// A failed bean lookup is only logged, and the request proceeds without a history
			// update.
			LOGGER.error("error finding locationHistoryBB", e);
		}
		finally
		{
			// The FacesContext is removed before the chain runs, whether the history update
			// succeeded, returned early or failed.
			JSFUtil.removeFacesContext();
			LOGGER.info("removed facesContext");
			chain.doFilter(request, response);
		}			
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {}
	
	@Override
	public void destroy(){}
}
