/*
 * Serves a robots file: on each GET it finds a configuration bean through a faces context built
 * for this request, reads the file at the configured path, fills in the sitemap URL and writes the
 * text out as text/plain. A missing bean, an empty file or any exception stops the request after
 * logging, with nothing more written. The faces context is removed in finally on every path,
 * including the early returns.
 */
package com.seldetia.solrbrowser.view.seo;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.util.impl.SHIUrlUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.view.util.JSFUtil;

import java.io.IOException;

import javax.faces.context.FacesContext;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Search Engine Optimization: file robots.txt
 * 
 */
public class RobotsServlet extends HttpServlet implements Servlet {

    /** serialVersionUID **/
    private static final long serialVersionUID = 6900292229660780908L;

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(RobotsServlet.class);
    
        private static final String SITEMAP_PLACEHOLDER = "%SITEMAP_URL%";

	/**
	 * Keys are the class name plus a suffix, for example
	 * "com.seldetia.solrbrowser.view.seo.RobotsServlet.ROBOTS_FILE".
	 */
	private static final String PROPERTY_PREFIX = RobotsServlet.class.getName() + ".";

	// Robots configuration properties
	private static final String PROPERTY_ROBOTS_FILE = PROPERTY_PREFIX + "ROBOTS_FILE";
	/**
	 * Used when the robots file property is not configured.
	 */
	private static final String PROPERTY_ROBOTS_FILE_DEFAULT = "%APPDIR%/robots.txt";

	private static final String PROPERTY_SITEMAP_URL = PROPERTY_PREFIX + "SITEMAP_URL";
	private static final String PROPERTY_SITEMAP_URL_DEFAULT = "%BASEURL%/sitemap.xml";

    /**
     * Reassigned from the init parameter on every request, falling back to the default bean name
     * when empty.
     */
    private String configName;

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
    @Override
	protected void doGet(HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws ServletException, IOException {
		HttpServletRequest httpServletRequest = servletRequest;
		HttpServletResponse httpResponse = servletResponse;
        configName = getInitParameter("configName");
        if (StringUtil.isNullOrEmpty(configName)) {
            configName = "configurationService";
        }

		try {
			// Try to get ConfigurationService Bean
			FacesContext fc = JSFUtil.getFacesContext(httpServletRequest, httpResponse);
            IConfigurationServiceProvider config = (IConfigurationServiceProvider) JSFUtil.findBeanWithException(configName, fc);

			if (config == null) {
				LOGGER.error("config is null");
				return;
			}

			// Try to load robots.txt file with defined path (or the default location)
			String robotsFile = config.getString(PROPERTY_ROBOTS_FILE, PROPERTY_ROBOTS_FILE_DEFAULT);
			String fileContent = FileUtil.getFileContent(robotsFile);

			// A file that cannot be read or is empty produces no response body, only the log
			// entry.
			if (StringUtil.isNullOrEmpty(fileContent)) {
				LOGGER.error("doGet: robots file has no content: " + robotsFile);
				return;
			} else {
				String siteMapUrl = config.getString(PROPERTY_SITEMAP_URL, PROPERTY_SITEMAP_URL_DEFAULT);
				
				// Insert sitemap.xml URL into robot.txt file contents
				siteMapUrl = siteMapUrl.replace("%BASEURL%", SHIUrlUtil.getHostWithContextPath(servletRequest));
				fileContent = fileContent.replace(SITEMAP_PLACEHOLDER, siteMapUrl);

				// Write out robot.txt file
				servletResponse.setContentType("text/plain");
				ServletOutputStream out = servletResponse.getOutputStream();
				// getBytes uses the platform default charset, so non-ASCII content depends on the
				// server setting.
				out.write(fileContent.getBytes());
				out.flush();
				out.close();
			}
		} catch (Exception e) {
			// All failures, including bean lookup and file read, end here without a response body
			// being written.
			e.printStackTrace();
			return;
		} finally {
			JSFUtil.removeFacesContext();
		}
	}
}
