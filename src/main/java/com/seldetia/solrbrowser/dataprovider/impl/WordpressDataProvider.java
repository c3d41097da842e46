/*
 * Fetches WordPress resources over HTTP by turning a resource-servlet path into a URL under the
 * configured base URL. Every public method goes through requestResourceStream, which builds a new
 * client per call, sends a GET and keeps the response only on status 200. docExists and
 * getFileSize each download the resource to answer, and getTextContent decodes the body as UTF-8.
 * Configuration values come from the inherited getProperty.
 */
package com.seldetia.solrbrowser.dataprovider.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.util.entry.ConfigEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.dataprovider.IDataProvider;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Optional;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class WordpressDataProvider extends Controller implements IDataProvider {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(WordpressDataProvider.class);

	/**
	 * Returns empty when no base URL is configured, when the source does not contain "wp-content",
	 * on any non-200 status, or on an I/O error or interruption.
	 */
	private Optional<HttpResponse<InputStream>> requestResourceStream(String source) {
		String wordpressBaseURL = getProperty(PropertieEntry.WORDPRESS_BASE_URL);
		if (StringUtils.isEmpty(wordpressBaseURL) || !source.contains("wp-content")) {
			return Optional.empty();
		}
		String servletPrefix = getProperty(PropertieEntry.RESOURCE_SERVLET_PREFIX);
		// Every occurrence of the servlet prefix and of "../" is removed. Example: with prefix
		// /res, the source /res/../wp-content/a.png becomes /wp-content/a.png, which is then
		// appended to the base URL.
		String wpResourceQuery = source.replace(servletPrefix, "").replace("../", "");
		if (!wpResourceQuery.startsWith("/")) {
			wpResourceQuery = "/" + wpResourceQuery;
		}
		HttpClient client = HttpClient.newHttpClient();
		HttpRequest.Builder requestBuilder = HttpRequest.newBuilder();
		requestBuilder = requestBuilder.GET();
		requestBuilder = requestBuilder.uri(URI.create(wordpressBaseURL + wpResourceQuery));
		String httpAuth = getProperty(PropertieEntry.WORDPRESS_HTTP_AUTH);
		if (StringUtils.isNotEmpty(httpAuth)) {
			// The property value is sent as-is after "Basic ", so it must already hold the encoded
			// credentials.
			requestBuilder.header("Authorization", "Basic " + httpAuth);
		}
		requestBuilder.header("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:221.0) Gecko/20100101 Firefox/31.0");
		HttpRequest request = requestBuilder.build();
		try {
			HttpResponse<InputStream> httpResponse = client.send(request, HttpResponse.BodyHandlers.ofInputStream());
			// Any other status, including a redirect, gives empty, since a client from
			// newHttpClient does not follow redirects.
			if (httpResponse.statusCode() == 200) {
				return Optional.of(httpResponse);
			}
		} catch (IOException | InterruptedException e) {
			LOGGER.error("Caught an exception while trying to talk to wordpress.", e);
			return Optional.empty();
		}

		return Optional.empty();
	}


	@Override
	public InputStream getResourceStream(String source) {
		// The caller owns the returned body stream and must close it. The result is null when no
		// resource is available.
		return requestResourceStream(source).map(HttpResponse::body).orElse(null);
	}

	@Override
	public boolean docExists(String src) {
		// Existence is checked with a full GET whose body stream is closed unread here.
		Optional<HttpResponse<InputStream>> response = requestResourceStream(src);
		response.ifPresent(r -> IOUtils.closeQuietly(r.body()));
		return response.isPresent();
	}

	@Override
	public String getTextContent(String source) {

		InputStream stream = getResourceStream(source);
		if (null == stream) {
			// A missing resource gives an empty string rather than null.
			return "";
		}

		String content = "";
		try {
			content = IOUtils.toString(stream, "UTF-8");
		} catch (Exception e) {
			LOGGER.error("getTextContent::retrieving text content from source " + source + "failed");
		}

		return content;
	}

	@Override
	public long getFileSize(String source) {
		try {
			try (InputStream resourceStream = getResourceStream(source)) {
				if (resourceStream != null) {
					// The whole body is read into memory just to count its bytes. -1 means the
					// resource is missing or could not be read.
					return resourceStream.readAllBytes().length;
				}
			}
		} catch (IOException e) {
			LOGGER.info("Couldn't get resourceStream when trying to determine fileSize for " + source);
		}
		return -1;
	}
}
