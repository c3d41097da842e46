package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryType;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Simple Query enhancer class for making keyword only query.
 *
 */

public class KeywordExtractQueryEnhancer extends Controller implements ISHIQueryEnhancer {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(KeywordExtractQueryEnhancer.class);
	private String name = "KeywordEscapeQueryEnhancer";
	private String operator;
	private String propertyPrefix = KeywordExtractQueryEnhancer.PROPERTY_PREFIX;

	private static final String PROPERTY_PREFIX = KeywordExtractQueryEnhancer.class.getName() + ".";


	@Override
    public void enhance(SHIQuery query) {

		// The operator is read on every call, so configuration changes apply without a restart; it
		// defaults to "OR".
		operator = getConfiguration().getString(getPropertyPrefix() + "PARAM_VALUES_OPERATOR", "OR");

		// get the whole query string from the query object
		String queryString = query.getQ();

		// using regex for extract keywords
		Pattern pat = Pattern.compile(".*keywords\\:((?<!\\\\)\\(.*?(?<!\\\\)\\))");

		// The pattern needs a parenthesised group right after "keywords:", ignoring
		// backslash-escaped parentheses; a bare "keywords:foo" is not matched.
		Matcher matcher = pat.matcher(queryString);

		if (matcher.find())
		{
			// End of the parenthesised group in the full string, used to cut off what follows it.
			int end =  matcher.end(1);

			// The SHIFilterQueryContainer for executing the extracting split keywords and for keeping in the query object.
			SHIFilterQueryContainer fqc = new SHIFilterQueryContainer();

			// With "a:1 AND keywords:(x OR y)", group 1 is "(x OR y)", giving the filter values
			// "x" and "y".
			String keywordGroup = matcher.group(1);

			// remove first and last parantheses
			keywordGroup = keywordGroup.substring(1, keywordGroup.length()-1);

			//get the part before the found keywords substring
			String pre = queryString.substring(0, queryString.indexOf("keywords"));
			// extract the part after the keywords substring for later using for rebuilding the query string
			String post = queryString.substring(end);

			// split the extracted keywords substring for executing the splitting operator defined in the attribute "operator"
			String[] splits = keywordGroup.split("\\ "+operator+"\\ ");

			// The split values are always ORed together, whatever operator they were split on.
			fqc.setOperator(SHIQueryType.QueryOperator.OR);

			// build a filterQuery based on the given element of the splits array
			for (int i =0; i< splits.length ; i++ )
			{
				// Each keyword is quoted so that a keyword containing spaces is matched as one
				// phrase.
				fqc.addFilterQueryEntry(new SHIFilterQuery("keywords","\""+splits[i]+"\""));
			}

			// rebuid the query string without the keyword substring
			String tempQuery = pre+post;

			// if the remaining query string is not properly reformatted delete not need parts:
			// 1. () remove empty parentheses
			// 2. AND || OR remove the AND and OR when it is not needed
			if (tempQuery.endsWith("()")||tempQuery.endsWith("AND ")||tempQuery.endsWith("OR ") )
			{
				// get the defined part using the last occurrence of and/or when splited by the condition
				int sequenceend =   (tempQuery.lastIndexOf("AND")>tempQuery.lastIndexOf("OR"))? tempQuery.lastIndexOf("AND") : tempQuery.lastIndexOf("OR");
				// Without any AND or OR, only the trailing empty parentheses are removed.
				if (sequenceend < 0)
				{
					sequenceend = tempQuery.length() - 2;
				}
				// Trailing connectors are removed from the last AND or OR onward, e.g. "a:1 AND "
				// becomes "a:1".
				tempQuery = (tempQuery.substring(0, sequenceend)).trim();
			}

			// set the query with filterqueries
			query.setFq(fqc);

			// set the rest of the query string as query.q param.
			if (StringUtil.isNullOrEmpty(tempQuery ,true))
			{
				// An empty remainder would not be a valid q, so it is replaced with a match-all
				// query.
				tempQuery = "*:*";
			}
			query.setQ(tempQuery);
			System.err.println(query.toString());

		}

	}

	@Override
	public String getName() {
        return name;
    }

	@Override
    public void setName(String name) {
        this.name = name;

    }



	@Override
	public String getPropertyPrefix() {
    	return propertyPrefix;
    }

	@Override
	public void setPropertyPrefix(String propertyPrefix) {
        // A dot is added here, so callers pass the prefix without the trailing separator.
        this.propertyPrefix = propertyPrefix + ".";
    }

}
