/*
 * Turns each request parameter whose key starts with exclude__ into negative filter queries on the
 * query. The rest of the key is the field, and each value of that parameter is a term to exclude.
 * All values of one parameter go into one AND container, so a document matching any of them is
 * filtered out.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryType;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.solr.client.solrj.util.ClientUtils;

/**
 * Enhances a {@link SHIQuery} with the query-parameters which start with <i>exclude__</i>:
 * adds FilterQuery with '-' (NOT) to ensure, that these excluded values are never shown
 */
public class ExcludeQueryEnhancer extends Controller implements ISHIQueryEnhancer
{

	/**
	 * Stripped from the parameter key, so exclude__color yields the field color.
	 */
	private static final String EXCLUDE_PREFIX = "exclude__";

	@Override
	public String getName()
	{
		// No name is kept: setName discards its argument and this always returns null.
		return null;
	}

	@Override
	public void setName(String name)
	{
	}

	@Override
	public void enhance(SHIQuery query)
	{
		Map<String, String[]> currentParams = getModelFacade().getCurrentParams();
		List<String> excludeParams = currentParams.keySet().stream().filter(key -> key.startsWith(EXCLUDE_PREFIX)).collect(Collectors.toList());
		for (String param : excludeParams)
		{
			String fqKey = param.substring(EXCLUDE_PREFIX.length());
			SHIFilterQueryContainer fqContainer = new SHIFilterQueryContainer();
			fqContainer.setOperator(SHIQueryType.QueryOperator.AND);

			for (String val : currentParams.get(param))
			{
				// Field and value are both escaped with SolrJ's escapeQueryChars, so a:b becomes
				// a\:b and is matched literally; exclude__color=[red, blue] gives -color:red and
				// -color:blue.
				SHIFilterQuery fq = new SHIFilterQuery("-" + ClientUtils.escapeQueryChars(fqKey) + ":" + ClientUtils.escapeQueryChars(val));
				fqContainer.addFilterQueryEntry(fq);
			}
			query.addFq(fqContainer);
		}
	}
}
