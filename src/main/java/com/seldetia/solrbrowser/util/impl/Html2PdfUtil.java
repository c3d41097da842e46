/*
 * Converts an HTML page to PDF by building a wkhtmltopdf command line and running it through
 * SHISystemUtil.shellExecute; it returns whether the execution succeeded. The executable path, any
 * extra parameters and the cookie tracking flag are read from the configuration under the property
 * prefix. The session id reaches the page either as a JSESSIONID cookie or spliced into the URL.
 * main reads every argument from a config file and delegates to the same method.
 */
package com.seldetia.solrbrowser.util.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.configuration.manager.impl.std.DefaultConfigEnvironmentProvider;
import com.seldetia.solrbrowser.configuration.manager.impl.std.DefaultConfigurationServiceImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Html2PdfUtil {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(Html2PdfUtil.class);

	private Html2PdfUtil() {

	}

	public static boolean html2pdf(String htmlFileURL, String pdfFileURL, String headerFileURL, String footerFileURL,
			IConfigurationServiceProvider config, String propertyPrefix) {

		// Delegates with an empty session id.
		return html2pdf(htmlFileURL, pdfFileURL, headerFileURL, footerFileURL, config, propertyPrefix, "");
	}

	public static boolean html2pdf(String htmlFileURL, String pdfFileURL, String headerFileURL, String footerFileURL,
			IConfigurationServiceProvider config, String propertyPrefix, String sessionId) {

		// Both checks return false before any command is built or run.
		if (config == null) {
			LOGGER.error("got no config");
			return false;
		}
		if (StringUtil.isNullOrEmpty(htmlFileURL) || StringUtil.isNullOrEmpty(pdfFileURL)) {
			LOGGER.error("source and/or target is empty! source: " + htmlFileURL + ", target: " + pdfFileURL);
			return false;
		}

		propertyPrefix = StringUtil.getStringInstance(propertyPrefix);

		String cmd = config.getStringEntry(propertyPrefix, PropertieEntry.HTML2PDF_WKHTMLTOPDF_PATH);

		final File cmdfile = new File(cmd);
		// A missing executable is only logged; execution is still attempted and its result decides
		// the return value.
		if (!cmdfile.exists()) {
			LOGGER.warn("can't find \"" + cmdfile.getAbsolutePath() + "\"");
		}

		// The order of arguments is the executable, header and footer options, configured extra
		// parameters, session handling, and last the source URL and target path, since wkhtmltopdf
		// reads input and output from the end.
		List<String> cmdList = new ArrayList<String>();

		cmdList.add(cmd);

		if (!StringUtil.isNullOrEmpty(headerFileURL)) {
			cmdList.add("--header-html");
			cmdList.add(headerFileURL);
		}

		if (!StringUtil.isNullOrEmpty(footerFileURL)) {
			cmdList.add("--footer-html");
			cmdList.add(footerFileURL);
		}

		// add additional parameters
		List<String> additionalParams = config.getListEntry(propertyPrefix, PropertieEntry.HTML2PDF_WKHTMLTOPDF_ADDITIONAL_PARAMS);
		if (!SHIListUtil.isNullOrEmpty(additionalParams)) {
			cmdList.addAll(additionalParams);
		}

		boolean cookieTrackingMode = config.getBooleanEntry(propertyPrefix, PropertieEntry.HTML2PDF_WKHTMLTOPDF_TRACKNG_MODE_COOKIE);

		// Cookie mode adds "--cookie JSESSIONID <sessionId>" and leaves the URL unchanged.
		if (cookieTrackingMode) {
			cmdList.add("--cookie");
			cmdList.add("JSESSIONID");
			cmdList.add(sessionId);
		} else if (htmlFileURL.indexOf("?") != -1) {
			final StringBuilder urlWithSessionId = new StringBuilder(htmlFileURL);
			urlWithSessionId.insert(htmlFileURL.indexOf("?"), ";jsessionid=" + sessionId);
			htmlFileURL = urlWithSessionId.toString();
		}

		cmdList.add(htmlFileURL);
		cmdList.add(pdfFileURL);

		StringBuffer output = new StringBuffer();

		boolean ret = SHISystemUtil
				.shellExecute(-1L, null, null, output, output, null, cmdList.toArray(new String[] {}));
		// The same buffer is passed for both output arguments, so whatever the tool writes is
		// logged here as one entry.
		LOGGER.info("output: " + output.toString());

		return ret;

	}

	/**
	 * Expects as first arg the path to the config file, which provides:
	 *
	 * <ul>
	 * <li><em>htmlFileURL</em> as path to html file (Remember jsession if
	 * needed)</li>
	 * <li><em>pdfFileURL</em> as path to target pdf file</li>
	 * <li><em>headerFileURL</em> as path to target html header file</li>
	 * <li><em>footerFileURL</em> as path to target html footer file</li>
	 * <li><em>propertyPrefix</em> as property prefix</li>
	 * </ul>
	 *
	 *
	 * @param args
	 */
	public static void main(String[] args) {

		// args[0] must exist, otherwise an ArrayIndexOutOfBoundsException is thrown. The
		// conversion result is ignored, and no session id is passed.
		final String configFile = args[0];

		final DefaultConfigEnvironmentProvider envProvider = new DefaultConfigEnvironmentProvider();

		final DefaultConfigurationServiceImpl config = new DefaultConfigurationServiceImpl(configFile, envProvider);

		final String htmlFileURL = config.getString("htmlFileURL");
		final String pdfFileURL = config.getString("pdfFileURL");
		final String headerFileURL = config.getString("headerFileURL");
		final String footerFileURL = config.getString("footerFileURL");
		final String propertyPrefix = config.getString("propertyPrefix");

		html2pdf(htmlFileURL, pdfFileURL, headerFileURL, footerFileURL, config, propertyPrefix);
	}

}
