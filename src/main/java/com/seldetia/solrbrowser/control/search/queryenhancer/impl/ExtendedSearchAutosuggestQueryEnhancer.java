/*
 * Turns a query into an autosuggest facet request for the extended search form. The two-argument
 * enhance reads an AutosuggestItem, the remaining search fields and the facet settings from the
 * config map. It uses the inherited query builder to filter by the other fields, then facets on
 * the item's field with the typed prefix. The one-argument enhance passes a null config, which
 * only logs a warning and leaves the query unchanged.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.autosuggest.impl.SHIAutosuggestController;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancerWithConfiguration;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.SerializationUtils;
import org.apache.commons.lang.StringUtils;

public class ExtendedSearchAutosuggestQueryEnhancer extends ExtendedSearchQueryEnhancer implements ISHIQueryEnhancerWithConfiguration
{

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(ExtendedSearchAutosuggestQueryEnhancer.class);
    private String name = "ExtendedSearchAutosuggestQueryEnhancer";
    /**
     * When true, the item's prefix is lowercased, escaped and set as the facet prefix; when false,
     * no facet prefix is set here.
     */
    private boolean withPrefix = true;

    public boolean isWithPrefix()
	{
		return withPrefix;
	}

	public void setWithPrefix(boolean withPrefix)
	{
		this.withPrefix = withPrefix;
	}


    /**
     * Empty default constructor
     */
    public ExtendedSearchAutosuggestQueryEnhancer()
    {
        //empty
    }

    @Override
    public void enhance(SHIQuery query)
    {
        enhance(query, null);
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

    @Override
    public void enhance(SHIQuery query, Map<String, Object> config)
    {
        // Deep copy made through Java serialization before any change, so the query object has to
        // be serializable for this to succeed.
        SHIQuery orgiQuery = (SHIQuery) SerializationUtils.clone(query);
        if (config == null)
        {
            LOGGER.warn("The config object for method 'LastWordAutosuggestQueryEnhancer.enhance(SHIQuery query, Map<String, Object> config)' is null."
                    + "Do nothing, just returning!");
            return;
        }
        try
        {
            for (String fieldName : ((SHIAutosuggestController.AutosuggestItem) config.get("item")).getFieldNames())
            {
                // A null prefix ends the method at once, before the facet min count and limit
                // below are set.
                if (((SHIAutosuggestController.AutosuggestItem) config.get("item")).getPrefix() == null)
                {
                    return;
                }

                @SuppressWarnings("unchecked")
                Map<String, String> searchFields = (Map<String, String>) config.get("searchFields");
                // The field being suggested is removed from the caller's own searchFields map, so
                // the filter built next constrains only the other fields the user filled in.
                searchFields.remove(fieldName);
                SHIFilterQueryContainer container = new SHIFilterQueryContainer();

                // An empty result, for example when no other field is filled in, adds no filter
                // query.
                String newQuery = super.getQueryBuilder().buildQuery(searchFields);
                if (StringUtils.isNotEmpty(newQuery))
                {
                    container.addFilterQueryEntry(new SHIFilterQuery(newQuery));
                    query.addFq(container);
                }

                // The facet field is the configured autosuggestPrefix plus the field name, so
                // prefix ac_ and field city give ac_city.
                fieldName = (String) config.get("autosuggestPrefix") + fieldName;
                if (withPrefix)
                {
                    query.setFacetPrefix(escapeBadCharacters(((SHIAutosuggestController.AutosuggestItem) config.get("item")).getPrefix()
                            .toLowerCase()));
                }

                List<String> list = new ArrayList<String>();
                list.add(fieldName);
                // Each iteration passes a fresh one-element list holding just this field.
                query.setFacetFields(list);
            }
            // Both entries are cast to Integer, so a missing or non-Integer value throws and lands
            // in the catch below, after the earlier changes to the query have already been made.
            query.setFacetMinCount((Integer) config.get("facetMinCount"));

            int facetLimit = (Integer) config.get("maxQueryCountKey");
            // A limit of zero or less keeps whatever facet limit the query already had.
            if (facetLimit > 0)
            {
                query.setFacetLimit(facetLimit);
            }
        }
        catch (Exception e)
        {
            LOGGER.error("Exception in trying to enhance ExtendedSearchAutosuggestQueryEnhancer.enhance(...) method.", e);
            query = orgiQuery;
        }
    }

    private String escapeBadCharacters(String value)
    {
        String result = value;
        // Character class of Solr syntax characters ( ) ! " ^ : { } [ ] plus the literal |. Each
        // match is prefixed with a backslash through $0, so a(b becomes a\(b.
        String regex = "[\\(|\\)|!|\"|\\^|\\:|\\{|\\}|\\[|\\]]";
        result = value.replaceAll(regex, "\\\\$0");
        return result;
    }
}
