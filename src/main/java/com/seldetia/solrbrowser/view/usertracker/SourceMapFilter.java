/*
 * A servlet filter that, for any servlet path ending in ".js" or ".js.jsf", adds an X-SourceMap
 * header naming the matching ".js.map" file under "../resources/js". It always passes the request
 * on to the rest of the chain.
 */
package com.seldetia.solrbrowser.view.usertracker;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SourceMapFilter implements Filter {

    @Override
    public void destroy() {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response,
            FilterChain chain) throws IOException, ServletException {
        HttpServletRequest httpReq = (HttpServletRequest) request;
        HttpServletResponse httpResp = (HttpServletResponse) response;

        String servletPath = httpReq.getServletPath();
        if (servletPath.matches(".+((\\.js\\.jsf)|(\\.js))")) {
            // Keeps the last path segment with its slash: "/resources/js/app.js.jsf" becomes
            // "/app.js.jsf", and the header becomes "../resources/js/app.js.map".
            servletPath = servletPath.substring(servletPath.lastIndexOf("/"));
            String mapName = "../resources/js"
                    + servletPath.replaceAll("(\\.js\\.jsf)|(\\.js)", ".js.map");
            httpResp.setHeader("X-SourceMap", mapName);
        }
        chain.doFilter(request, response);
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
    }
}
