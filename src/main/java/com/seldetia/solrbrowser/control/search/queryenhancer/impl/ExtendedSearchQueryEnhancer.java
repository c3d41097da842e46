/*
 * Adds a filter query built by the injected IQueryBuilder when the request carries a non-empty
 * extendedSearch parameter, then adjusts the main query. It prepends the search parameter when
 * that is configured; for highlighted queries without a search parameter, it sets a full-text q or
 * a derived hl.q. In every case a blank q ends up as *:*. The query builder has to be set before
 * enhance runs with extendedSearch present, and subclasses reach it through getQueryBuilder.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.querybuilder.IQueryBuilder;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Enhances the query according to the <b>extendedSearch</b> parameter.
 */
public class ExtendedSearchQueryEnhancer extends Controller implements ISHIQueryEnhancer
{
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(ExtendedSearchQueryEnhancer.class);

	private String name          = "ExtendedSearchQueryEnhancer";
	private IQueryBuilder queryBuilder;

	/**
	 * Default constructor
	 */
	public ExtendedSearchQueryEnhancer()
	{
		// default empty
	}

	/**
	 * Constructor with name of the query enhancer
	 *
	 * @param name name of this query enhancer
	 */
	public ExtendedSearchQueryEnhancer(String name)
	{
		this.name = name;
	}

	@Override
	public void enhance(SHIQuery query)
	{
		String paramExendedSearch = super.getParam("extendedSearch");

		if (StringUtils.isNotEmpty(paramExendedSearch))
		{
			SHIFilterQueryContainer container = new SHIFilterQueryContainer();
			String extQ = prepareQueryString();
			if (!StringUtil.isNullOrEmpty(extQ))
			{
				container.addFilterQueryEntry(new SHIFilterQuery(extQ));
				query.addFq(container);
			}

			// Configuration comes from this controller and falls back to the model facade's
			// configuration when absent.
			IConfigurationServiceProvider conf = getConfiguration();
			if (conf == null && getModelFacade() != null)
			{
				conf = getModelFacade().getConfiguration();
			}
			String mainsearchQuery = super.getParam("search");
			if (StringUtils.isNotEmpty(mainsearchQuery))
			{
				if (conf.getBooleanEntry(propertyPrefix, PropertieEntry.SEARCH_EXTENDED_ENHANCER_ENABLE_SEARCH_PARAM_APPENDING))
				{
					String queryString = query.getQ();
					// Nothing is prepended when q already equals the search parameter; otherwise
					// search=foo and q=bar give foo AND bar.
					if (!queryString.equals(mainsearchQuery))
					{
						queryString = mainsearchQuery + " AND " + queryString;
						query.setQ(queryString);
					}
				}
			}
			else
			{
				if (query.isHighlight())
				{
					// The configured entry names the request parameter that holds the full text; a
					// non-empty value replaces q so highlighting targets it.
					String fullText = super.getParam(conf.getStringEntry(getPropertyPrefix(), PropertieEntry.SEARCH_EXTENDED_FULLTEXT_PARAM));
					boolean tryFullQueryHighlight = conf.getBooleanEntry(getPropertyPrefix(), PropertieEntry.SEARCH_EXTENDED_FULL_QUERY_HIGHLIGHT);

					if (!StringUtil.isNullOrEmpty(fullText))
					{
						query.setQ(fullText);
					}
					else if (tryFullQueryHighlight)
					{
						// collect the values of all field:value terms as highlight query
						Matcher hlParamMatcher = Pattern.compile("(?:\\(?\\w+:([ (]{0,2}[\\w ]*\\)?)\\)?)( |$)").matcher(extQ);
						// Group 1 captures the value after each field: prefix. For example, extQ
						// title:foo author:bar gives an hl.q of "foo bar " with a trailing space.
						String hlQuery = "";
						while (hlParamMatcher.find())
						{
							hlQuery += hlParamMatcher.group(1);
							hlQuery += " ";
						}
						query.addParam("hl.q", hlQuery);
					}
				}
			}
		}

		// Applied even without extendedSearch, so a query reaching here with a blank q matches all
		// documents.
		if (StringUtils.isBlank(query.getQ()))
		{
			query.setQ("*:*");
		}
	}

	/**
	 * Builds and returns the Query which is used for the enhancement of the original query object
	 *
	 * @return a String containing the query to execute
	 */
	protected String prepareQueryString()
	{
		// No-argument build; the autosuggest subclass calls the map-taking overload instead.
		String query = queryBuilder.buildQuery();
		LOGGER.debug("build query: " + query);
		return query;
	}

	public IQueryBuilder getQueryBuilder()
	{
		return queryBuilder;
	}

	public void setQueryBuilder(IQueryBuilder queryBuilder)
	{
		this.queryBuilder = queryBuilder;
	}

	@Override
	public String getName()
	{
		return this.name;
	}

	@Override
	public void setName(String name)
	{
		this.name = name;
	}
}
