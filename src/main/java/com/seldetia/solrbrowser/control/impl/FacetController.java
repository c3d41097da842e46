/*
 * Turns the facet data of the current query response into display-ready facets for the browser
 * view. Most getters pass straight through to the response, which getQueryResponse replaces with
 * an empty SHIQueryResults when none is set. getFacetFields is the main path: it drops facets
 * hidden after a default "*:*" query, copies each remaining facet with a configured display name
 * and entry limit, and builds each entry through addFacetCount. That method truncates the label,
 * strips a configured prefix and marks the entry active when its filter already appears in the
 * "fqs" parameter.
 */
package com.seldetia.solrbrowser.control.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.IFacetController;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.model.query.facet.SHIFacet;
import com.seldetia.solrbrowser.model.query.facet.SHIFacetCount;
import com.seldetia.solrbrowser.model.query.facet.SHIRangesFacet;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class FacetController extends Controller implements IFacetController
{
	private static final ISHILogger LOGGER				= ShiLoggerFactory.getLogger(FacetController.class);
	private static final String		PROPERTY_PREFIX		= FacetController.class.getName() + ".";

	private String					propertyPrefix		= PROPERTY_PREFIX;

	@Override
	public String getPropertyPrefix()
	{
		return propertyPrefix;
	}

	@Override
	public void setPropertyPrefix(final String propertyPrefix)
	{
		// The dot is appended here, so callers pass the prefix without one; for example "tabs.x"
		// leads to keys such as "tabs.x.prefix.cut".
		this.propertyPrefix = propertyPrefix + ".";
	}

	public FacetController()
	{
		super();
	}

	/**
	 * @see com.seldetia.solrbrowser.model.query.SHIQueryResults#getFacetDate(java.lang.String)
	 */
	@Override
	public SHIFacet getFacetDate(final String fieldName)
	{
		return getQueryResponse().getFacetDate(fieldName);
	}

	/**
	 * @see com.seldetia.solrbrowser.model.query.SHIQueryResults#getFacetDates()
	 */
	@Override
	public List<SHIFacet> getFacetDates()
	{
		return getQueryResponse().getFacetDates();
	}

	/**
	 * @see com.seldetia.solrbrowser.model.query.SHIQueryResults#getFacet(java.lang.String)
	 */
	@Override
	public SHIFacet getFacetField(final String fieldName)
	{
		return getQueryResponse().getFacet(fieldName);
	}

	/**
	 * @see com.seldetia.solrbrowser.model.query.SHIQueryResults#getFacets()
	 */
	@Override
	public List<SHIFacet> getFacetFields()
	{
		final List<SHIFacet> facets = new ArrayList<SHIFacet>();

		final List<SHIFacet> solrFacets = getQueryResponse().getFacets();

		// With no facets in the response an empty list is returned rather than null.
		if (null == solrFacets)
		{
			return facets;
		}

		// remove not default
		for (int i = 0; i < solrFacets.size(); i++)
		{
			// Removing an item shifts the later ones left, so i is stepped back to look at the
			// same index again; the list obtained from the response is shortened in place.
			if (isDefaultSearch() && !isDisplayedAfterDefaultQuery(solrFacets.get(i)))
			{
				solrFacets.remove(i);
				i--;
			}
		}

		for (int i = 0; i < solrFacets.size(); i++)
		{
			final SHIFacet solrFacet = solrFacets.get(i);

			// Facets without counts are skipped, so they never reach the result.
			if (null != solrFacet.getCounts())
			{
				final SHIFacet facet = new SHIFacet();
				final String displayName = getConfiguration().getString(getPropertyPrefix() + "facetfields.display."
						+ solrFacet.getName(), "");

				facet.setName(solrFacet.getName());

				String currentTab = super.getParam("currentTab");

				// Without a currentTab parameter the configured default tab names the key for the
				// entry limit, which falls back to 10.
				if (StringUtil.isNullOrEmpty(currentTab))
				{
					currentTab = getConfiguration().getString("com.seldetia.solrbrowser.control.tabcontroller.default.tab");
				}

				facet.setDefaultDisplayedEntriesCount(getConfiguration().getInt(
					getPropertyPrefix() + "displayed.facet.count." + currentTab + "." + solrFacet.getName(), 10));

				if (StringUtils.isBlank(displayName))
				{
					facet.setDisplayName(solrFacet.getName());
				}
				else
				{
					facet.setDisplayName(displayName);
				}

				// Year, Date and Issue facets in reverse order
				if (! (facet.getName().equals(getConfiguration().getString(getPropertyPrefix() + "facet.name.year"))
						|| facet.getName().equals(getConfiguration().getString(getPropertyPrefix() + "facet.name.date")) || facet.getName().equals(
					getConfiguration().getString(getPropertyPrefix() + "facet.name.issue"))))
				{
					for (int e = 0; e < solrFacet.getCounts().size(); e++)
					{
						final SHIFacetCount count = addFacetCount(solrFacet, e);
						facet.addCount(count);
					}
				}
				else
				{
					for (int e = solrFacet.getCounts().size() - 1; e >= 0; e--)
					{
						final SHIFacetCount count = addFacetCount(solrFacet, e);
						facet.addCount(count);
					}
				}

				// Every source count is copied, so this equals the number of entries in the
				// response facet.
				facet.setEntriesCount(facet.getCounts().size());

				facets.add(facet);
			}
		}

		return facets;
	}

	/**
	 * Builds a new entry from one source count without changing the source.
	 */
	private SHIFacetCount addFacetCount(final SHIFacet solrFacet, final int index)
	{
		final SHIFacetCount solrCount = solrFacet.getCounts().get(index);
		final SHIFacetCount count = new SHIFacetCount();

		count.setCount(solrCount.getCount());
		count.setName(solrCount.getName());

		// The key uses the raw currentTab parameter, not the default-tab fallback; a limit of 0
		// turns truncation off, while a limit of 5 turns "Encyclopedia" into "Encyc...".
		int maxChars = getConfiguration().getInt("com.seldetia.solrbrowser.control.tabcontroller." + getParam(
			"currentTab") + ".truncate.facet.entries.after.chars", 0);
		String sDisplayNameToSet = "";
		if (maxChars > 0 && solrCount.getName().length() > maxChars)
		{
			sDisplayNameToSet = solrCount.getName().substring(0, maxChars) + "...";
		}
		else
		{
			sDisplayNameToSet = solrCount.getName();
		}

		try
		{
			// The prefix is removed after truncation; if both prefix settings exist, the error is
			// logged and the truncated label is kept.
			sDisplayNameToSet = removePrefix(sDisplayNameToSet);
		}
		catch (Exception e)
		{
			LOGGER.error(e.getMessage(), e);
		}
		count.setDisplayName(sDisplayNameToSet);

		final String filterQuerys = super.getParam("fqs");
		// An entry is active when this text occurs anywhere in fqs; field "lang" with value "de"
		// is looked up as lang:"de".
		final String currentFQ = solrFacet.getName() + ":\"" + solrCount.getName() + "\"";
		if ((null != filterQuerys) && filterQuerys.contains(currentFQ))
		{
			count.setActive(true);
		}
		else
		{
			count.setActive(false);
		}

		return count;
	}

	private String removePrefix(String fullText) throws Exception
	{
		String result = fullText;

		String prefix_regex = getConfiguration().getString(propertyPrefix + "prefix.regex");
		String prefix_cut = getConfiguration().getString(propertyPrefix + "prefix.cut");

		// At most one of prefix.cut and prefix.regex may be set; with neither, the text is
		// returned unchanged.
		if (!StringUtil.isNullOrEmpty(prefix_cut) && !StringUtil.isNullOrEmpty(prefix_regex))
		{
			throw new Exception("too much prefix configurations available!");
		}
		else if (!StringUtil.isNullOrEmpty(prefix_cut) && StringUtil.isNullOrEmpty(prefix_regex))
		{
			result = cutPrefix(fullText);
		}
		else if (StringUtil.isNullOrEmpty(prefix_cut) && !StringUtil.isNullOrEmpty(prefix_regex))
		{
			result = replacePrefix(fullText);
		}
		// else no prefix configuration available

		return result;
	}

	/**
	 * Drops everything up to and including the first occurrence of the configured text, so "::"
	 * turns "a::b" into "b"; text without it is returned as is.
	 */
	public String cutPrefix(String fullText)
	{
		String result = fullText;

		if (getConfiguration() != null)
		{
			String prefix = getConfiguration().getString(propertyPrefix + "prefix.cut");
			if (!StringUtil.isNullOrEmpty(prefix, true))
			{
				int index = -1;

				if (-1 < (index = fullText.indexOf(prefix)))
				{
					int start = index + prefix.length();
					result = fullText.substring(start);
				}
			}
		}

		return result;
	}

	/**
	 * Removes only the first match of the configured regular expression, wherever it occurs, so
	 * "^\d+ " turns "12 Title" into "Title".
	 */
	public String replacePrefix(String fullText)
	{
		String result = fullText;

		if (getConfiguration() != null)
		{
			String prefix = getConfiguration().getString(propertyPrefix + "prefix.regex");
			if (!StringUtil.isNullOrEmpty(prefix, true))
			{
				result = fullText.replaceFirst(prefix, "");
			}
		}

		return result;
	}

	/**
	 * @see com.seldetia.solrbrowser.model.query.SHIQueryResults#getFacetQuery()
	 */
	@Override
	public Map<String, Integer> getFacetQuery()
	{
		return getQueryResponse().getFacetQuery();
	}

	/**
	 * @see com.seldetia.solrbrowser.model.query.SHIQueryResults#getFacetRanges()
	 */
	@Override
	public List<SHIRangesFacet> getFacetRanges()
	{
		return getQueryResponse().getFacetRanges();
	}

	/**
	 * @see com.seldetia.solrbrowser.model.query.SHIQueryResults#getLimitingFacets()
	 */
	@Override
	public List<SHIFacet> getLimitingFacets()
	{
		return getQueryResponse().getLimitingFacets();
	}

	public boolean isDisplayedAfterDefaultQuery(final SHIFacet facet)
	{
		// The facet name is lowercased for the key, and a missing key counts as true, so facets
		// stay visible unless explicitly switched off.
		return getConfiguration().getBoolean(
			getPropertyPrefix() + "facetfield." + facet.getName().toLowerCase() + ".default", true);
	}

	public boolean isDefaultSearch()
	{
		boolean isDefault = true;

		final Map<String, Object> paramList = (Map) getQueryResponse().getHeader().get(
			"params");

		final String query = (String) paramList.get("q");

		// Only the exact query text "*:*" counts as the default search; any other text, including
		// added whitespace, does not.
		if (!query.equals("*:*"))
		{
			isDefault = false;
		}

		return isDefault;
	}

	private SHIQueryResults getQueryResponse()
	{
		// Supplies an empty result object when no response is set, so the pass-through getters
		// always have something to query, though its lists may still be null.
		if (null == super.getResponse())
		{
			return new SHIQueryResults();
		}
		else
		{
			return super.getResponse();
		}
	}
}
