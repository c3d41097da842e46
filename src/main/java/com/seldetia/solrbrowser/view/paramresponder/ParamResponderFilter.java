/*
 * Servlet filter that lets configured request parameters hand a request to named responder beans
 * before the rest of the chain runs. init splits the "specialParams" init parameter on '|', and
 * doFilter checks that list in order. For each parameter present in the request with at least one
 * non-empty value, handleSpecialParam reads responder bean names from configuration and calls each
 * one through triggerParamResponder. The first responder returning true stops the search and the
 * chain is not continued; otherwise the request passes on unchanged.
 */
package com.seldetia.solrbrowser.view.paramresponder;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.paramresponder.IParamResponder;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.view.util.JSFUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ParamResponderFilter implements Filter {
    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(ParamResponderFilter.class);

    /**
     * Null when the init parameter is missing or empty; doFilter then skips all lookups and only
     * forwards the request.
     */
    private List<String> specialParams;

    /**
     * Filled from the "configurationService" bean on the first request that runs with
     * specialParams set, then reused for later requests.
     */
    private IConfigurationServiceProvider config;

    @Override
    public void destroy() {}

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
            ServletException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.startMultiTimeMeasure("paramResponderFilter");
        }
        final Map<String, String[]> paramMap = request.getParameterMap();
        // Stays false unless a responder claims the request; when true, chain.doFilter is skipped
        // so no later filter or servlet handles it.
        boolean terminal = false;
        if (null != specialParams) {
            if (null == config) {
                config =
                        (IConfigurationServiceProvider) JSFUtil.findBean("configurationService",
                                (HttpServletRequest) request, (HttpServletResponse) response, true);
            }
            for (String specialParam : specialParams) {
                terminal =
                        handleSpecialParam(specialParam, paramMap, (HttpServletRequest) request,
                                (HttpServletResponse) response);
                if (terminal) {
                    break;
                }
            }
        }
        // The elapsed time is logged at info level, but it is only measured when debug is enabled,
        // which keeps the start and stop calls paired.
        if (LOGGER.isDebugEnabled()) {
            final long measuredTime = LOGGER.stopMultiTimeMeasure("paramResponderFilter");
            LOGGER.info("ParamResponderFilter took " + TimeUnit.NANOSECONDS.toSeconds(measuredTime) + "s / "
                    + measuredTime + "ns");
        }
        if (!terminal) {
            chain.doFilter(request, response);
        }
    }

    private boolean handleSpecialParam(final String specialParam, final Map<String, String[]> paramMap,
            final HttpServletRequest request, final HttpServletResponse response) {
        boolean terminal = false;
        if (paramMap.containsKey(specialParam)) {
            // Responder names are a list entry keyed by the parameter name under
            // AUTH_FILTER_PARAM_RESPONDER, and they are tried in list order.
            final List<String> paramResponderNames =
                    config.getListEntry("", PropertieEntry.AUTH_FILTER_PARAM_RESPONDER, specialParam);
            final String[] paramValues = paramMap.get(specialParam);
            if (validParamValues(paramValues)) {
                for (String paramResponderName : paramResponderNames) {
                    terminal = triggerParamResponder(paramValues, paramResponderName, request, response);
                    if (terminal) {
                        break;
                    }
                }
            }
        }
        return terminal;
    }

    /**
     * True when the array holds at least one entry that StringUtil.isNullOrEmpty rejects; for
     * example {"", "abc"} passes while {""} does not.
     */
    private boolean validParamValues(final String[] paramValues) {
        boolean notNull = paramValues != null;
        boolean notEmpty = paramValues.length > 0;
        boolean entriesNotEmpty = false;
        for (final String val : paramValues) {
            if (!StringUtil.isNullOrEmpty(val)) {
                entriesNotEmpty = true;
            }
        }
        return notNull && notEmpty && entriesNotEmpty;
    }

    private boolean triggerParamResponder(final String[] paramValues, final String paramResponderName,
            final HttpServletRequest request, final HttpServletResponse response) {
        // A null name, or a name with no bean behind it, gives false, so the next responder in the
        // list is tried.
        if (null != paramResponderName) {
            final IParamResponder paramResponder =
                    (IParamResponder) JSFUtil.findBean(paramResponderName, request, response, true);
            if (null != paramResponder) {
                // The faces context built for the responder is removed in finally, even when
                // handleParamAction throws.
                try {
                    return paramResponder.handleParamAction(paramValues, JSFUtil.getFacesContext(request, response));
                } finally {
                    JSFUtil.removeFacesContext();
                }
            }
        }
        return false;
    }

    @Override
    public void init(final FilterConfig config) throws ServletException {
        final String specialParamsString = config.getInitParameter("specialParams");
        if (null != specialParamsString && !"".equals(specialParamsString)) {
            // The pipe is escaped because split takes a regex; "a|b" gives ["a", "b"].
            specialParams = Arrays.asList(specialParamsString.split("\\|"));
        } else {
            specialParams = null;
        }
    }

}
