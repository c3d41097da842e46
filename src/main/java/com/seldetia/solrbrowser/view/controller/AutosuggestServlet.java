/*
 * Answers GET autosuggest requests with a JSON array of strings. The request names a managed bean
 * in auto.controller, which is looked up through the inherited JSF helpers and used as an
 * IAutosuggestController. auto.param is the parameter to suggest for, and auto.prefix is the typed
 * text. Missing parameters or a missing bean send the request to HttpServlet's default doGet.
 * Every path, exceptions included, ends by removing the faces context that getFacesContext
 * obtained.
 */
package com.seldetia.solrbrowser.view.controller;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.autosuggest.IAutosuggestController;
import com.seldetia.solrbrowser.control.autosuggest.impl.LastWordAutosuggestController;
import com.seldetia.solrbrowser.view.paramcontainer.IParamContainerBB;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

public class AutosuggestServlet extends FacesContextAwareServlet
{
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(AutosuggestServlet.class);
	
	private static final long serialVersionUID = -2930160354695828264L;
	
	private static final String BEANPARAMETER = "auto.controller";
	private static final String BYPARAMETERPARAMETER = "auto.param";
	private static final String PARAM_CONTAINER_PARAMETER_NAME = "paramContainerBB";
	/**
	 * Property key for the separator; the fields below provide the fallback used by catValues.
	 */
	private static final String PROPERTY_SELECT_VALUES_SEPARATOR = "com.seldetia.solrbrowser.control.autosuggest.select.values.separator";
	private String selectValuesSeparator;
	private final String defaultSelectValuesSeparator = "###";
	
	/**
	 * Constructor of the object.
	 */
	public AutosuggestServlet()
	{
		super();
	}

	// Process the HTTP Get request
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
        try
        {
        	long start = new Date().getTime();

            String beanName = req.getParameter(BEANPARAMETER);
            String byParameter = req.getParameter(BYPARAMETERPARAMETER);
            
            // Both auto.controller and auto.param must be non-empty; otherwise HttpServlet's
            // default doGet answers with an error status.
            if ((beanName == null) || (beanName.isEmpty()) || (byParameter == null) || (byParameter.isEmpty()) || PARAM_CONTAINER_PARAMETER_NAME.isEmpty())
            {
                super.doGet(req, resp);
                return;
            }

            // Any bean name in the request is looked up. A bean of another type throws
            // ClassCastException here, which the catch below only prints.
            IAutosuggestController controller = (IAutosuggestController) getManagedBean(beanName, getFacesContext(req, resp));
            // An unknown bean name also falls back to the default doGet.
            if (controller == null) 
            {
            	controller = new LastWordAutosuggestController();
            	super.doGet(req, resp);
                return;
            }

            String prefixParam = req.getParameter("auto.prefix");
            
            // A missing auto.prefix becomes "", so the controller never receives a null prefix.
            prefixParam = (prefixParam != null) ? req.getParameter("auto.prefix") : "";
            
            List<String> values = controller.getSuggestions(byParameter, prefixParam);

            JSONArray json = new JSONArray();

            // A null suggestion list gives an empty array, "[]".
            if (values != null)
            {
            	for (String value : values)
            	{
            		json.add(value);
            	}
            }
            
            resp.setContentType("text/html; charset=UTF-8");
            // These three headers tell browsers and proxies not to cache the suggestions.
            resp.setHeader("Cache-control", "no-cache, no-store");
            resp.setHeader("Pragma", "no-cache");
            resp.setHeader("Expires", "-1");
            PrintWriter out = resp.getWriter();
            out.println(json.toString());
            out.flush();
            out.close();

            // Logs elapsed milliseconds at debug level under the performance marker.
            LOGGER.debug( ShiLoggerFactory.PERFORMANCE_MARKER, "autosuggest time: " + (new Date().getTime() - start) );
        }
        catch (Exception e)
        {
            // Errors are printed and not rethrown, so the client gets whatever was already
            // written.
            e.printStackTrace();
        }
        finally
        {
            // Runs after early returns too, so the faces context is released on every path.
            removeFacesContext();
        }
	}
	
	/**
	 * Joins values with the configured separator, or "###" when none is set, then cuts the
	 * trailing separator. For ["a","b"] it builds "a###b###" and returns "a###b". A null array
	 * returns null, and an empty array returns "".
	 */
	private String catValues(String[] values)
	{
		if( values == null )
			return null;
		String separator = ( selectValuesSeparator != null ) ? selectValuesSeparator : defaultSelectValuesSeparator;
		StringBuilder sb = new StringBuilder();
		for( String v : values )
		{
			sb.append(v);
			sb.append(separator);
		}
		if( sb.length() > 1 )
			sb.delete(sb.length() - separator.length(), sb.length() - 0);
		return sb.toString();
	}
		
    /**
     * Holds a request, a response, a param container bean and the original parameters; the
     * constructor sets only the first two.
     */
    private class ParamHandlingVars
    {
        public HttpServletRequest req = null;
        public HttpServletResponse resp = null;
        public IParamContainerBB paramContainerBB = null;
        public Map<String,String> origParameters = null;
        	
    	public ParamHandlingVars(HttpServletRequest req, HttpServletResponse resp)
    	{
    		super();
    		this.req = req;
    		this.resp = resp;
    	}
    }
}
