package com.seldetia.solrbrowser.start;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;
import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.FragmentConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts the webapp in-process: an embedded Jetty WebAppContext on src/main/webapp (exploded, as
 * SHIApplicationStateInitializer needs) at context /solrbrowser. The build's classes and the
 * non-Solr resources are copied to &lt;work&gt;/WEB-INF/classes, which is laid over src/main/webapp, so
 * that WEB-INF/classes/log4j2_default.xml and the JSF annotations are found as in the war; the JNDI resources of
 * WEB-INF/jetty-env.xml are bound as under jetty:run.
 * <p>
 * Usage: {@code WebappStarter [port] [classesDir]}, defaults 8080 and target/classes.
 */
public final class WebappStarter {

	/**
	 * baseUrl builds the tests' base URL from this path.
	 */
	public static final String CONTEXT = "/solrbrowser";

	private WebappStarter() {
	}

	public static void main(String[] args) throws Exception {
		useLogConfig();
		// A port that is not a number throws NumberFormatException.
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Path classes = Paths.get(args.length > 1 ? args[1] : "target/classes");
		// This work directory is deleted and filled again on every start.
		Server server = start(port, Paths.get("src/main/webapp"), classes, Paths.get("target/webapp-start"));
		System.out.println("Webapp started at " + baseUrl(server));
		// True only with -Dstart.debug=true.
		if (Boolean.getBoolean("start.debug")) {
			ClassLoader cl = ((WebAppContext) server.getHandler()).getClassLoader();
			// Loads the class through the webapp's class loader and reads a static field, hence
			// get(null).
			System.out.println("DEBUG loggingEnabled=" + cl.loadClass("com.seldetia.logger.impl.ShiLoggerFactory").getField("isLoggingEnabled").get(null));
		}
		// Blocks until the server stops.
		server.join();
	}

	/**
	 * @param port
	 *            0 picks a free port
	 * @return the started server; {@link #baseUrl(Server)} gives its address
	 */
	public static Server start(int port, Path webapp, Path classes, Path work) throws Exception {
		Path overlay = work.toAbsolutePath();
		// Deletes the whole work directory, so work must never point at a directory that holds
		// anything else.
		FileUtils.deleteDirectory(overlay.toFile());
		Path webInfClasses = overlay.resolve("WEB-INF/classes");
		FileUtils.copyDirectory(classes.toFile(), webInfClasses.toFile());
		Path resources = Paths.get("src/main/resources/log4j2_default.xml");
		// REPLACE_EXISTING because the copied classes may already contain this file.
		Files.copy(resources, webInfClasses.resolve("log4j2_default.xml"),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);

		// Port 0 binds to a free port.
		Server server = new Server(port);
		// JNDI (java:comp/env) with the resources of WEB-INF/jetty-env.xml, as jetty:run has it
		Configuration.ClassList.setServerDefault(server).addAfter(FragmentConfiguration.class.getName(),
				EnvConfiguration.class.getName(), PlusConfiguration.class.getName());
		WebAppContext context = new WebAppContext();
		context.setContextPath(CONTEXT);
		// Where both hold the same path, the first resource (src/main/webapp) is used, and the
		// overlay fills in the rest.
		context.setBaseResource(new ResourceCollection(new Resource[] {
				Resource.newResource(webapp.toAbsolutePath().toFile()),
				Resource.newResource(overlay.toFile()) }));
		// web.xml is read from the source tree, not from the overlay.
		context.setDescriptor(webapp.resolve("WEB-INF/web.xml").toAbsolutePath().toString());
		// the classes are on the class path too: load them once, from there
		context.setParentLoaderPriority(true);
		// no JSP engine here (jetty:run has one): JSF takes the EL implementation of the classpath
		context.setInitParameter("com.sun.faces.expressionFactory", "com.sun.el.ExpressionFactoryImpl");
		server.setHandler(context);
		server.start();
		// server.start() returns even when the context failed to deploy; the failure only shows
		// here.
		if (context.getUnavailableException() != null) {
			server.stop();
			throw new IllegalStateException("webapp did not start", context.getUnavailableException());
		}
		return server;
	}

	/**
	 * Log4j lives on the class path here, not in the webapp, and its context is started before
	 * ShiLoggerInitializer runs, so the log configuration of the war is named as the
	 * configuration of the whole JVM (ShiLoggerFactory reads loggingEnabled from it). Call before
	 * anything logs.
	 */
	public static void useLogConfig() {
		// A log4j.configurationFile given on the command line is kept.
		if (System.getProperty("log4j.configurationFile") == null) {
			System.setProperty("log4j.configurationFile",
					Paths.get("src/main/resources/log4j2_default.xml").toAbsolutePath().toString());
		}
	}

	/** @return e.g. http://localhost:8080/solrbrowser */
	public static String baseUrl(Server server) {
		// getLocalPort gives the port actually bound, so port 0 works. Only the first connector
		// counts.
		int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		return "http://localhost:" + port + CONTEXT;
	}
}
