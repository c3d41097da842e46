package com.seldetia.solrbrowser.view;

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
 * A Filter to force a file download with the help of the HTTP Content-Disposition header. The
 * header will only be added when a “fdl” (forceDownload) parameter exists and is not empty.
 * 
 */
public class ForceDownloadFilter implements Filter {

    @Override
    public void destroy() {
        // nothing to do here
    }

    @Override
    public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain chain)
            throws IOException, ServletException {

        String fdlParam = request.getParameter("fdl");
        StringBuffer url = ((HttpServletRequest) request).getRequestURL();
        // lastIndexOf gives -1 when there is no slash, which makes this 0 and passes the request
        // through unchanged.
        int filenameIndex = url.lastIndexOf("/") + 1;
        if (filenameIndex <= 0) {
            // pass anyway
            chain.doFilter(request, response);
            return;
        }
        // This is the last path segment, without the query string: ".../files/report.pdf" gives
        // "report.pdf". A URL ending in "/" gives an empty name.
        String filename = url.substring(filenameIndex);
        // Any non-empty value triggers the download, for example fdl=1.
        if (fdlParam != null && !"".equals(fdlParam)) {
            ((HttpServletResponse) response).setHeader("Content-Disposition", "attachment; filename=\"" + filename
                    + "\"");
        }

        chain.doFilter(request, response);

    }

    @Override
    public void init(final FilterConfig filterConfig) throws ServletException {
        // nothing to do here
    }

}
