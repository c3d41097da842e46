/*
 * Copies a start offset from a configuration map onto a query; the single-argument enhance does
 * nothing, so only the map-based call has an effect.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancerWithConfiguration;
import com.seldetia.solrbrowser.model.query.SHIQuery;

import java.util.Map;

public class ConfigQueryEnhancer implements ISHIQueryEnhancerWithConfiguration {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(ConfigQueryEnhancer.class);

	private String name;

	public ConfigQueryEnhancer() {
		this.name = "ConfigQueryEnhancer";
	}

	@Override
	public void enhance(SHIQuery query, Map<String, Object> config) {
		// A null query or map is logged as a warning and ends the call.
		if (query == null || config == null) {
			LOGGER.warn("empty query and/or config: query=" + query + "; config=" + config);
			return;
		}

		Object oStart = config.get("start");
		// Only an Integer is accepted; a missing key or another type, such as the string "10",
		// logs a warning and leaves start unchanged.
		if (oStart instanceof Integer) {
			int start = ((Integer) oStart).intValue();
			query.setStart(start);
		} else {
			LOGGER.warn("got start parameter but is no Integer");
		}
	}

	@Override
	public void enhance(SHIQuery query) {

	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

}
