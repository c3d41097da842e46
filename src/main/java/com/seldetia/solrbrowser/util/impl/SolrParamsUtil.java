/*
 * Helpers that turn Solr request parameters into a sorted name-to-value map, or into a readable,
 * URL-decoded query string.
 */
package com.seldetia.solrbrowser.util.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.solr.common.params.SolrParams;

public class SolrParamsUtil {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SolrParamsUtil.class);

	/**
	 * The TreeMap keeps the names sorted. SolrParams.get stores only the first value of a
	 * multi-valued parameter.
	 */
	public static Map<String, Object> getParamMapFromQuery(SolrParams solrParams) {
		final Map<String, Object> mappedParams = new TreeMap<String, Object>();
		final Iterator<String> it = solrParams.getParameterNamesIterator();
		while (it.hasNext()) {
			final String param = it.next();
			mappedParams.put(param, solrParams.get(param));
		}
		return mappedParams;
	}

	/**
	 * If decoding fails, the raw encoded string from toString is returned instead.
	 */
	public static String getDecodedUrl(SolrParams solrParams) {
		String ret = solrParams.toString();
		try {
			ret = URLDecoder.decode(solrParams.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			LOGGER.error("decoding query string failed " + SolrParamsUtil.class);
		}

		return ret;
	}

}
