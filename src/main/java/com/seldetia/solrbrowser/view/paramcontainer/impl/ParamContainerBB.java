/*
 * Serves both as a servlet filter and as a named backing bean that keeps request parameters in a
 * parameter-container controller. For each request, doFilter builds a FacesContext, finds the bean
 * by name, clears the "_req" user cache of the session it recorded last time, records the current
 * session ID, merges the request parameters into the controller and stores the request URI, and
 * then always passes the request down the chain. The merge clears the held parameters on non-Ajax
 * requests and clears all caches when cacheclear is set. The getters read current, last or
 * per-event parameters from the controller and format them as single values, lists, JSON or query
 * strings.
 */
package com.seldetia.solrbrowser.view.paramcontainer.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.cache.impl.SHICacheManager;
import com.seldetia.solrbrowser.control.paramcontainer.IParamContainerController;
import com.seldetia.solrbrowser.control.paramcontainer.ParamContainerKeys;
import com.seldetia.solrbrowser.model.paramcontainer.IParamContainer;
import com.seldetia.solrbrowser.util.impl.SHIListUtil;
import com.seldetia.solrbrowser.util.impl.StreamUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.view.ABaseBB;
import com.seldetia.solrbrowser.view.ParamBB;
import com.seldetia.solrbrowser.view.paramcontainer.IParamContainerBB;
import com.seldetia.solrbrowser.view.util.JSFUtil;
import com.seldetia.solrbrowser.view.util.SHIViewException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.faces.context.FacesContext;
import javax.faces.event.ComponentSystemEvent;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * The filter object the container creates is not the bean that gets updated: doFilter works on the
 * instance found under paramBBName, which is why its fields are written through paramBean.
 */
public class ParamContainerBB extends ABaseBB implements IParamContainerBB, Filter {

    private IParamContainerController paramContController;
    /**
     * Name doFilter uses to look up the bean; if no bean is registered under it, the lookup fails
     * and the update is skipped.
     */
    private String paramBBName = "paramContainerBB";
    private final static ISHILogger LOGGER = ShiLoggerFactory
            .getLogger(ParamContainerBB.class);

    // request attribute that is set once the parameters of a request have been processed
    public static final String REQUEST_ATTR_UPDATE_TRIGGERED = ParamBB.class
            .getName() + ".UPDATE_TRIGGERED";

    /**
     * Session ID recorded by the previous doFilter pass on this bean; the next pass clears that
     * session's "_req" user cache before recording a new one.
     */
    private String sessionIDOfLastRequest;

    /**
     * URI of the latest request seen by doFilter; outcome passes it to the controller together
     * with the event.
     */
    private String requestetURI;
    
    /**
     * Listener form for a JSF component system event: it ignores the event and takes the request
     * from the current FacesContext, so it needs an active FacesContext.
     */
    public void triggerUpdate(ComponentSystemEvent event) {
        triggerUpdate((HttpServletRequest) FacesContext.getCurrentInstance()
                .getExternalContext().getRequest());
    }

    /**
     * After the update, the request carries REQUEST_ATTR_UPDATE_TRIGGERED set to true; a null
     * request is ignored.
     */
    public void triggerUpdate(HttpServletRequest request) {
        if (request == null) {
            return;
        }
        Boolean updateTriggered = (Boolean) request
                .getAttribute(REQUEST_ATTR_UPDATE_TRIGGERED);
        updateParameters(request);
        request.setAttribute(REQUEST_ATTR_UPDATE_TRIGGERED, true);
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException, ServletException {
        try {
            // A FacesContext is created from the raw request and response so the bean can be found
            // by name; finally removes it again.
            FacesContext facesContext = JSFUtil.getFacesContext(
                    (HttpServletRequest) request,
                    (HttpServletResponse) response);
            ParamContainerBB paramBean = (ParamContainerBB) JSFUtil
                    .findBeanWithException(paramBBName, facesContext);
            // Without a bean nothing is updated, but the finally block still passes the request
            // down the chain.
            if (paramBean == null) {
                return;
            }
            // Example: if the previous pass recorded session ID abc, the user cache abc_req is
            // cleared before the current ID is stored. On the first pass the field is null and
            // nothing is cleared.
            if (paramBean.sessionIDOfLastRequest != null) {
                SHICacheManager.clearUserCache(paramBean.sessionIDOfLastRequest + "_req");
            }
            paramBean.sessionIDOfLastRequest = JSFUtil.getSessionID();

            // The parameters are merged into the controller before the chain continues, so
            // components further down see this request's values.
            paramBean.triggerUpdate((HttpServletRequest) request);

            HttpServletRequest httpRequest = (HttpServletRequest) request;
            paramBean.requestetURI = httpRequest.getRequestURI();

            // The separator line is logged only when debug logging and the factory's perf/mem
            // switch are both on.
            if (LOGGER.isDebugEnabled() && ShiLoggerFactory.isPerfMemEnabled) {
                LOGGER.debug(
                        ShiLoggerFactory.QUERY_MARKER,
                        "------------------------("
                                + paramBean.sessionIDOfLastRequest + ")"
                                + httpRequest.getRequestURI()
                                + "---------------------------");
            }
        } catch (SHIViewException e) {
            // A failed lookup is only logged, and the request still moves on through finally.
            LOGGER.error("error finding ParamBB", e);
        } finally {
            // Runs on every path, including the early return and the lookup error, so the created
            // context is always dropped before the chain continues.
            JSFUtil.removeFacesContext();
            filterChain.doFilter(request, response);

        }
    }

    private void updateParameters(HttpServletRequest request) {
        if (request == null) {
            return;
        }
        Map<String, String[]> parameter = request.getParameterMap();
        FacesContext ctx = FacesContext.getCurrentInstance();

        // A full page request starts from an empty parameter set, while an Ajax request keeps what
        // the controller already holds before handleParams gets the new parameters. Without a
        // FacesContext nothing is cleared.
        if (ctx != null && !ctx.getPartialViewContext().isAjaxRequest()) {
            paramContController.clearParams();
        }
        paramContController.handleParams(parameter);

        // cacheclear is read both from the controller's current parameters and straight from the
        // request; after handleParams the two are expected to agree, and a mismatch is only
        // logged.
        String cacheClearFromController = SHIListUtil.getFirstValue(paramContController.getCurrentParam(
            "cacheclear"));
        String cacheClearFromRequest = request.getParameter("cacheclear");
        boolean bCacheClearFromController = StringUtil.getBoolean(cacheClearFromController, false);
        boolean bCacheClearFromRequest = StringUtil.getBoolean(cacheClearFromRequest, false);
        if (bCacheClearFromController != bCacheClearFromRequest) {
            LOGGER.warn(
                "cacheclear param from paramController is " + bCacheClearFromController
                    + " but cacheclear param from current request is " + cacheClearFromRequest
                    + " - that should not happen");
        }
        // Either flag is enough, so even after a mismatch warning all caches are cleared.
        if (bCacheClearFromController || bCacheClearFromRequest) {
            LOGGER.debug(
                "clearing cache because of cacheclear parameter set; SHICacheManager.cacheId is "
                    + SHICacheManager.getCacheId());
            SHICacheManager.clearAllCaches();
        }

    }

    public void setParamContainerController(
            IParamContainerController paramContController) {
        this.paramContController = paramContController;
    }

    /**
     * Maps an event constant's name, given as text, to its ParamContainerKeys value so views can
     * name events by string. Any other name gives "", and a null event throws
     * NullPointerException.
     */
    public String getEvent(String event) {
        if (event.equals("EVENT_SEARCH"))
            return ParamContainerKeys.EVENT_SEARCH;
        if (event.equals("EVENT_NEWSEARCH"))
            return ParamContainerKeys.EVENT_NEWSEARCH;
        if (event.equals("EVENT_NAVIGATION"))
            return ParamContainerKeys.EVENT_NAVIGATION;
        return "";
    }

    /**
     * Only a parameter with exactly one value is returned. Example: {"a"} gives "a", while a
     * missing parameter or {"a","b"} both give "".
     */
    public String getParam(String key) {
        String[] paramArr =  paramContController.getCurrentParam(key);
        if(paramArr != null && paramArr.length == 1) {
            return paramArr[0];
        }
        return "";
    }

    /**
     * Returns the controller's array unchanged, including null when getCurrentParam returns null.
     */
    public String[] getParamArray(String key) {
        return paramContController.getCurrentParam(key);
    }

    /**
     * Drops the entries that StringUtil.notNullOrEmpty rejects; a missing parameter yields a new
     * empty list rather than null.
     */
    public List<String> getParamValuesWithoutBlanks(String key){
        String[] rawParamArray = paramContController.getCurrentParam(key);
        if(rawParamArray != null){
            List<String> allParamValues = Arrays.asList(rawParamArray);
            return StreamUtil.filterList(allParamValues, StringUtil::notNullOrEmpty);
        }
        return new ArrayList<>();
    }

    /**
     * The filter lifecycle hooks do nothing; the bean gets its controller through
     * setParamContainerController, not from the filter config.
     */
    @Override
    public void destroy() {

    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {

    }

    /**
     * Uses the URI stored by the last doFilter pass, which is null before any pass.
     */
    public String outcome(String event) {
        return paramContController.outcome(requestetURI, event);
    }

    /**
     * First value of the parameter as recorded for the given event, or "" when it is absent or
     * empty.
     */
    public String getParamFromLastEvent(String event, String param) {
        String[] paramValues = paramContController.getParamFromLastEvent(event, param);
        if(paramValues != null && paramValues.length  > 0) {
            return paramValues[0];
        }
        return "";
    }

    /**
     * The outcome for the controller's last event, resolved against the last stored URI.
     */
    public String lastOutcome() {
        return outcome(getLastEvent());
    }

    /**
     * Flattens each parameter's values into one string with StringUtil.array2String using "|" as
     * separator and wraps the result as JSON; if the container holds no map, an empty JSON object
     * is returned.
     */
    public JSONObject getParamModel() {
        IParamContainer paramContainer = paramContController.getParamContainer();
        Map<String, String[]> params = paramContainer.getParams();
        if(params != null ) {
            Map<String, String> concatParams = new HashMap<>();
            Iterator<String> paramKeyIterator = params.keySet().iterator();
            while (paramKeyIterator.hasNext()) {
                String key = paramKeyIterator.next();
                concatParams.put(key, StringUtil.array2String(params.get(key), "|"));
            }
            return new JSONObject(concatParams);
        }
        return new JSONObject();
    }

    public String getLastEvent() {
        return paramContController.getLastEvent();
    }

    public Map<String, String[]> getParamMap() {
        return paramContController.getParamContainer().getParams();
    }

    /**
     * Unlike getParamMap, which reads the container's current parameters, this returns the
     * controller's last parameters.
     */
    public Map<String, String[]> getLastParams() {
        return paramContController.getLastParams();
    }

    /**
     * Builds a query string from the container's current parameters and skips keys starting with
     * javax.faces; each value of a multi-valued key becomes its own pair. Example: q={"a b"} and
     * fq={"x","y"} with encoding give q=a+b&fq=x&fq=y, in the map's iteration order and with no
     * leading '?'.
     */
    public String getAllParamsAsString(boolean doURLEncoding){
        Map<String, String[]> lastParams = paramContController.getParamContainer().getParams();
        return lastParams.entrySet().stream()
                .filter(entry -> !entry.getKey().startsWith("javax.faces"))
                .map(entry -> {
                    Stream<String> valueStream = Arrays.asList(entry.getValue()).stream();
                    if(doURLEncoding) {
                        valueStream = valueStream.map(val -> {
                            try {
                                // Only values are encoded and keys are appended as they are; UTF-8
                                // is a standard charset, so the catch branch that returns the raw
                                // value is not reached in practice.
                                return URLEncoder.encode(val, StandardCharsets.UTF_8.toString());
                            } catch (UnsupportedEncodingException e) {
                                LOGGER.error("UTF_8 encoding was not supported.", e);
                                return val;
                            }
                        });
                    }
                    return valueStream
                            .map(val -> entry.getKey() + "=" + val)
                            .collect(Collectors.joining("&"));
                })
                .collect(Collectors.joining("&"));
    }
    
    /**
     * Builds a query string with a leading '?' from the controller's last parameters, leaves out
     * keys listed in filterKeys and takes only the first value of each, without URL encoding.
     * Example: last {q={"a"}, page={"2"}} with filter [page] gives ?q=a, and if every key is
     * filtered the result is "".
     */
    public String getFilteredParamsAsString(List<String> filterKeys){
        String ret = "";
        StringBuffer buffer = new StringBuffer("");
        boolean isFirst = true;
        Map<String, String[]> lastParams = paramContController.getLastParams();
        for(Map.Entry<String, String[]> entry: lastParams.entrySet()){
           Object key = entry.getKey();
            if(key != null) {
                boolean filtered = false;
                for(String temp: filterKeys) {
                    if(((String)key).equals(temp)){
                        filtered = true;
                        break;
                    }
                }
                if(!filtered) {
                    if(isFirst){
                        buffer.append('?');
                        isFirst = false;
                    } else {
                        buffer.append('&');
                    }
                    buffer.append((String)key);
                    buffer.append("=");
                    // A null value array still writes the key with an empty value, such as "&q=".
                    if(entry.getValue() != null) {
                        buffer.append(entry.getValue()[0]);
                    }                    
                }
            }
        }
        
        ret = buffer.toString();
        return ret;
    }
    
    /**
     * A null filterKey gives an empty filter list, so every last parameter is written.
     */
    public String getSingleFilteredParamsAsString(String filterKey){
        List<String> filter = new ArrayList<String>();
        if(filterKey != null) {
            filter.add(filterKey);
        }
        return getFilteredParamsAsString(filter);
    }

    /**
     * Compares with Objects.equals, so a null valueToCheck matches a null entry in the array; a
     * missing parameter returns false.
     */
    public boolean containsValueForParam(String valueToCheck, String param){
        String[] paramValues =  getParamArray(param);
        if(paramValues != null){
            for(String paramVal: paramValues){
                if (Objects.equals(valueToCheck, paramVal)){
                    return true;
                }
            }
        }
        return false;
    }
}
