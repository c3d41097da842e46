/*
 * Servlet filter that reloads the configuration when a request asks for it. If the "cacheclear"
 * parameter reads as true, it looks up the configuration bean by name through JSFUtil and calls
 * refresh on it; otherwise it does nothing extra. The bean name is "configurationService" unless
 * the "configBeanName" init parameter gives another. On every path, including an early return or
 * an exception, the request then goes down the chain, and after that JSFUtil.removeFacesContext is
 * called.
 */
package com.seldetia.solrbrowser.view;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.view.util.JSFUtil;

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

public class CacheClearFilter implements Filter {
    private static final ISHILogger LOGGER = ShiLoggerFactory
            .getLogger(CacheClearFilter.class);

    private String configBeanName = "configurationService";

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        String cfgName = filterConfig.getInitParameter("configBeanName");
        // A missing or empty init parameter keeps the default bean name.
        if (!StringUtil.isNullOrEmpty(cfgName))
            configBeanName = cfgName;
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response,
            FilterChain chain) throws IOException, ServletException {
        HttpServletRequest req = (HttpServletRequest) request;
        HttpServletResponse resp = (HttpServletResponse) response;
        // Obtained before the try so that the outer finally can always pair it with
        // removeFacesContext.
        FacesContext facesContext = JSFUtil.getFacesContext(req, resp);
        try {
            // A missing or unreadable parameter counts as false, so a plain request never
            // refreshes.
            if (!StringUtil
                    .getBoolean(req.getParameter("cacheclear"), false)) {
                return;
            }

            IConfigurationServiceProvider config = (IConfigurationServiceProvider) JSFUtil
                    .findBean(configBeanName, facesContext);

            if (config == null) {
                LOGGER.error("could not get configurationService '"
                        + configBeanName + "'");
                // This return, like the one above, still runs the finally block, so the request is
                // served without a refresh.
                return;
            }

            config.refresh();
        } finally {
            // The nested finally calls removeFacesContext even when a later filter or the page
            // throws.
            try {
                chain.doFilter(request, response);
            } finally {
                JSFUtil.removeFacesContext();
            }
        }
    }

    @Override
    public void destroy() {

    }

}
