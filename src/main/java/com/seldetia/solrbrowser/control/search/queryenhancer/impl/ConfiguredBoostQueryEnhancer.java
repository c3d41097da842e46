/*
 * Adds configured boost queries to a search unless a request parameter named in a configured skip
 * list is set. Both lists are read from the configuration under this controller's property prefix
 * on every call. Each non-empty entry of the boost list becomes one SHIBoostQuery in a single
 * container, which is added to the query only if it holds at least one entry.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIBoostQuery;
import com.seldetia.solrbrowser.model.query.SHIBoostQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.List;

public class ConfiguredBoostQueryEnhancer extends Controller implements ISHIQueryEnhancer {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(ConfiguredFilterQueryEnhancer.class);
	private String name;

	public ConfiguredBoostQueryEnhancer() {
		this.name = ConfiguredFilterQueryEnhancer.class.getName();
	}

	@Override
	public void enhance(SHIQuery query) {

		List <String> avoidOnParams = getConfiguration().getListEntry(getPropertyPrefix(), PropertieEntry.CONFIGURED_BQ_ENHANCER_SKIP_ON_PARAMS);
		if (avoidOnParams != null && avoidOnParams.size() > 0){
			for (int i=0; i<avoidOnParams.size(); i++) {
				// The first skip parameter with a non-empty value ends the call before any boost
				// is added.
				if (! StringUtil.isNullOrEmpty(super.getParam(avoidOnParams.get(i)))) return;
			}
		}

		List <String> boostQueries = getConfiguration().getListEntry(getPropertyPrefix(), PropertieEntry.CONFIGURED_BQ_ENHANCER_BOOST_QUERIES);
		// A missing or empty boost list is logged at info level and nothing is added.
		if (boostQueries == null || boostQueries.size() < 1) {
			LOGGER.info("no boost queries configured");
			return;
		}


		SHIBoostQueryContainer bqContainer = new SHIBoostQueryContainer();
		SHIBoostQuery boostQuery;
		for(String bq : boostQueries){
			// Empty entries are skipped, so a list of only empty strings leaves the container
			// empty and nothing is added.
			if (StringUtil.isNullOrEmpty(bq)) continue;
			boostQuery = new SHIBoostQuery(bq);
			bqContainer.addBoostQueryEntry(boostQuery);
		}
		if (bqContainer.getBoostQueryEntries().size() < 1) return;
		query.addBq(bqContainer);
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

}
