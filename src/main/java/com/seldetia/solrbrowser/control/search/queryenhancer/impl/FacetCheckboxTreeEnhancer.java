package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryType;

import java.util.ArrayList;
import java.util.List;

/**
 * Extension of the QueryEnhancer, used for the facetTree component.
 *
 * The filter queries from request parameters are enhanced into the SHIFilterQuery object.
 *
 * Negated hierarchical entries are not added as own filter queries; they are appended
 * to the value of the last filter query instead.
 *
 */
public class FacetCheckboxTreeEnhancer extends Controller implements ISHIQueryEnhancer
{

	private String name      = "FacetCheckboxTreeEnhancer";
	private String fqPrefix  = "";

	/**
	 * Default constructor
	 */
	public FacetCheckboxTreeEnhancer()
	{
		// nothing to do
	}

	/**
	 * Constructor with name of the query enhancer
	 *
	 * @param name name of this query enhancer
	 */
	public FacetCheckboxTreeEnhancer(String name)
	{
		this.name = name;
	}

	@Override
	public void enhance(SHIQuery query)
	{

		// Read on every call, so a value set through setFqPrefix is overwritten.
		fqPrefix = this.getConfiguration().getString("facetTree.name");
		SHIFilterQueryContainer newContainer = new SHIFilterQueryContainer();
		newContainer.setOperator(SHIQueryType.QueryOperator.OR);

		// Example: with facetTree.name "tree" the parameter read is "tree_fqs".
		String filterQueryParam = this.getParam(fqPrefix + "_fqs");

		if (filterQueryParam != null && !filterQueryParam.equals(""))
		{
			String[] paramArray = filterQueryParam.split("@@");
			List<String> notArray = new ArrayList<String>();

			for (int i = 0; i < paramArray.length; i++)
			{

				// Each entry needs a colon, otherwise facetArray[1] throws; text after a second
				// colon is dropped. Example: "cat:1/2/Red Shoes" gives field "cat" and value "Red
				// Shoes".
				String[] facetArray = paramArray[i].split(":");

				// Hierarchical value (starting with "<number>/<number>"): the parent
				// path has to be truncated from the value.
				if (facetArray[1].matches("[0-9]+/[0-9]+.*"))
				{
					// part before "__"
					String parentPrefix = facetArray[1].split("__")[0];
					// parent path up to and including the last "/"
					parentPrefix = parentPrefix.substring(0, parentPrefix.lastIndexOf("/") + 1);
					// strip the parent path from the value
					facetArray[1] = facetArray[1].replace(parentPrefix, "");

					// collect negated entry, appended to the last filter query below
					if (paramArray[i].startsWith("-"))
					{
						// facetArray[0] still carries the "-", so "-cat:1/2/Red Shoes" adds "
						// -cat:Red\ Shoes".
						notArray.add(" " + facetArray[0] + ":" + facetArray[1].replace(" ", "\\ "));
						continue;
					}
				}

				// A negated entry without a hierarchy is added here with the "-" left in its
				// field.
				SHIFilterQuery filterQuery = new SHIFilterQuery(facetArray[0], facetArray[1].replace(" ", "\\ "));
				newContainer.addFilterQueryEntry(filterQuery);
			}

			// When every entry was a negated hierarchical one, there is no filter query to append
			// them to, and nothing is added.
			if (newContainer.getFilterQueryEntries().size() == 0)
			{
				return;
			}

			SHIFilterQuery lastFilterQuery = (SHIFilterQuery) newContainer.getFilterQueryEntries().get(newContainer.getFilterQueryEntries().size() - 1);
			String fqQuery = lastFilterQuery.getFqValue();

			for (String notQuery : notArray)
			{
				fqQuery += notQuery;
			}

			lastFilterQuery.setFqValue(fqQuery);

			query.addFq(newContainer);
		}
	}

	public String getFqPrefix()
	{
		return fqPrefix;
	}

	public void setFqPrefix(String fqPrefix)
	{
		this.fqPrefix = fqPrefix;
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
