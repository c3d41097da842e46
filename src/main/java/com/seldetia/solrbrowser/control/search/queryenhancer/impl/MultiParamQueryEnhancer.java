package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIQuery;

import org.apache.commons.collections.iterators.ArrayIterator;
import org.apache.commons.lang.StringUtils;

/**
 * a query enhancer to allow multiple terms in the search. parameters are
 * detected from the value of the query and builds a new query with the terms.
 * Defult parameter is "|" but can be any regex the char is seperating the terms
 * The default operator is "OR" but can be any
 *
 */
public class MultiParamQueryEnhancer extends Controller implements ISHIQueryEnhancer {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(MultiParamQueryEnhancer.class);
	private String name = "MultiParamQueryEnhancer";
	private String paramSeparator;
	private String operator;
	private String propertyPrefix = PROPERTY_PREFIX;

	private static final String PROPERTY_PREFIX = MultiParamQueryEnhancer.class.getName() + ".";

	public MultiParamQueryEnhancer() {
		// empty constructor
	}

	@Override
	public void enhance(SHIQuery query) {
		// Both settings are read again on every call, so configuration changes apply without a
		// restart.
		paramSeparator = getConfiguration().getString(getPropertyPrefix() + "PARAM_VALUES_SEPERATOR", "|");
		operator = getConfiguration().getString(getPropertyPrefix() + "PARAM_VALUES_OPERATOR", "OR");

		if (StringUtils.isBlank(query.getQ())) {
			// A blank query becomes match-all, and no splitting is tried.
			query.setQ("*:*");
			return;
		}

		if (query.getQ().contains(paramSeparator)) {
			// The separator is put inside a character class, so each of its characters splits on
			// its own; "|" needs no escaping there.
			String[] splitQuery = query.getQ().split("[" + paramSeparator + "]");

			// No rewrite happens when the first part is blank, so a query starting with the
			// separator stays as it is.
			if (splitQuery.length > 1 && StringUtils.isNotBlank(splitQuery[0])) {
				ArrayIterator iter = new ArrayIterator(splitQuery);
				StringBuffer buffer = new StringBuffer();

				while (iter.hasNext()) {
					String value = (String) iter.next();
					if (StringUtils.isNotBlank(value)) {
						buffer.append(value);
						// The operator is written only when more elements follow; a blank element
						// at the end can still leave a trailing operator, as in "a|b|" -> "a OR b
						// OR ".
						if (iter.hasNext()) {
							buffer.append(" ");
							buffer.append(operator);
							buffer.append(" ");
						}
					}
				}

				query.setQ(buffer.toString());
			} else {
				if (LOGGER.isDebugEnabled())
					LOGGER.debug("No splitting is done for query: " + query.getQ() + "with split seperator: " + paramSeparator);
			}
		}
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getPropertyPrefix() {
		return propertyPrefix;
	}

	/**
	 * Sets the property prefix.
	 *
	 * @param propertyPrefix
	 *            the propertyPrefix to set
	 */
	@Override
	public void setPropertyPrefix(String propertyPrefix) {
		// The dot is added here, so callers pass the prefix without a trailing dot, while the
		// default PROPERTY_PREFIX already ends in one.
		this.propertyPrefix = propertyPrefix + ".";
	}
}
