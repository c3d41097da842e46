/*
 * Servlet filter that runs backend health checks on every request and then always passes the
 * request down the chain. It finds the "modelFacade" bean through JSFUtil. It checks that the
 * configuration value "global.APP.ID" is not empty, and that the CDP Solr client exists and
 * answers a ping. Failures are collected in a new list. A non-empty list is logged as one JSON
 * array, and the list then replaces the shared field that getMessages reads.
 */
package com.seldetia.solrbrowser.view;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;
import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.view.util.JSFUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.response.SolrPingResponse;

/**
 * Easy filter to run healthchecks on backend. Problems are logged and available via {@link #getMessages()}.
 * 
 */
public class HealthcheckFilter implements Filter {
    private static ISHILogger LOGGER = ShiLoggerFactory.getLogger(HealthcheckFilter.class);
    public static final String MESSAGE_PREFIX = "Healtcheck failed: ";

    /**
     * Volatile so that a list assigned by one request thread is visible to any thread calling
     * getMessages. The list is replaced whole, never changed in place.
     */
    private volatile List<String> messages = new ArrayList<>();

    @Override
    public void destroy() {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
            ServletException {

        // This local list hides the field; it is filled completely before being published at the
        // end.
        List<String> messages = new ArrayList<>();

        ModelFacade modelFacade = (ModelFacade) JSFUtil.findBean("modelFacade", (HttpServletRequest) request,
                (HttpServletResponse) response, false);
        // Without the bean no check runs, so the published list is empty.
        if (modelFacade != null) {
            IConfigurationServiceProvider config = modelFacade.getConfiguration();

            // 1. Configuration present?
            if (StringUtil.isNullOrEmpty(config.getString("global.APP.ID", ""))) {
                messages.add("Configuration is not present - properties could not be read");
            }

            // 2. Solr reachable?
            SolrClient solrClient = modelFacade.getSolrServer(DataAccessTypes.CDP);
            if (solrClient == null) {
                messages.add("No Solr-Client is available for CDP");
            } else {
                boolean isAlive = false;
                try {
                    SolrPingResponse pingResponse = solrClient.ping();
                    // Only status 0 counts as alive. Any other status, or an exception from the
                    // ping, leads to the "not reachable" message.
                    if (pingResponse.getStatus() == 0) {
                        isAlive = true;
                    }
                } catch (SolrServerException | IOException e) {
                    // continue...
                }
                if (!isAlive) {
                    messages.add("Solr for CDP is not reachable");
                }
            }

            if (!messages.isEmpty()) {
                ObjectMapper mapper = new ObjectMapper();
                // For example, a failed ping alone logs the prefix followed by ["Solr for CDP is
                // not reachable"].
                LOGGER.error(MESSAGE_PREFIX + mapper.writeValueAsString(messages));
            }
        }
        this.messages = messages;
        // The checks only log and record; they never block the request.
        chain.doFilter(request, response);
    }

    public List<String> getMessages() {
        // Returns the result of the most recent request. It is empty when every check passed or
        // the bean was absent.
        return messages;
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
    }
}
