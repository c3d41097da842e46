package com.seldetia.logger.impl;

import java.io.File;
import java.io.FileInputStream;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.Configurator;

/**
 * Class for servlet-context-listener initializer for the <b>ShiLogger</b>- XML file.<br>
 * Needs to be added/registered to the 'web.xml'-file in order to work (or to have some default initialization in the log4j2.xml directly (which needs to have different name than 'log4j2_default.xml').
 */
public class ShiLoggerInitializer implements ServletContextListener {

	private String xmlName = "log4j2_default.xml";

	public void contextDestroyed(ServletContextEvent event) {
	}

	public void contextInitialized(ServletContextEvent event) {
		try {
			ServletContext context = event.getServletContext();
			// The context path has its slashes removed, so "/app" looks up
			// "java:comp/env/appLogFile".
			String logFile = getXMLLocationViaJNDI(context.getContextPath().replaceAll("/", ""), context.getRealPath("/WEB-INF/classes/"+xmlName));
			File log4jConfigXML = new File(logFile);

			// The stream is handed to log4j and is not closed here.
			ConfigurationSource source = new ConfigurationSource(new FileInputStream(log4jConfigXML.getAbsolutePath()), log4jConfigXML);
			Configurator.initialize(null, source);

		} catch (Exception e) {
			// Any failure, including a missing file, is only printed; the application keeps
			// starting.
			System.err.println("Error initializing the SHI logger framework: " + e.getMessage());
		}
	}
	
	// Looks up "java:comp/env/<context>LogFile"; falls back to the default location if it is missing.
	private String getXMLLocationViaJNDI(String context, String defaultFileLocation) {
		Context ctx = null;
		String propertiesFileLocation = "";
		try {

			ctx = new InitialContext();
			// A non-String JNDI value throws ClassCastException, which NamingException does not
			// catch; contextInitialized catches it instead.
			propertiesFileLocation =(String)ctx.lookup("java:comp/env/" + context + "LogFile");

		} catch (NamingException e) {
			System.out.println("Could not get JNDI env variable, using default under " + defaultFileLocation + ". Error: " + e.getMessage());
			propertiesFileLocation = defaultFileLocation;
		}
		
		return propertiesFileLocation;
	}

}
