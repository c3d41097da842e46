/*
 * Servlet listener that stores the web application's root directory in the SHIApplicationState
 * singleton at startup.
 */
package com.seldetia.solrbrowser.util.impl;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class SHIApplicationStateInitializer implements ServletContextListener {

	@Override
	public void contextInitialized(ServletContextEvent sce) {
		String realPath = sce.getServletContext().getRealPath("/");
		// The servlet getRealPath returns null when the path has no directory on disk, and the map
		// rejects null.
		if (realPath != null) {
			SHIApplicationState.getInstance()
				.setRealPath(realPath);
		}
	}

	@Override
	public void contextDestroyed(ServletContextEvent sce) {
		// Cleanup uneccesary for now
	}

}
