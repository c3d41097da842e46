/*
 * Turns a search query, in place, into a facet-only request for one level of a tree, driven by a
 * configuration map. The one-argument enhance passes a null map, so it only logs a warning and
 * returns. With a map, the query gets zero rows, an optional filter on the parent alias, a facet
 * on the next-level field, an optional extra raw filter, and facet limit and minimum count.
 * Exceptions are caught and logged rather than passed to the caller.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancerWithConfiguration;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.SerializationUtils;

/**
 * <p>
 * This is the concrete implementation of {@link ISHIQueryEnhancerWithConfiguration}. The enhancer creates the {@link SHIQuery} for 
 * data in tree.
 * </p>
 */
public class TreeDataQueryEnhancer extends Controller implements ISHIQueryEnhancerWithConfiguration
{
    /**
     * Here we got the logger instance from {@link ShiLoggerFactory}.
     */
    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(TreeDataQueryEnhancer.class);

    /**
     * Just a member entry for storing the enhancer's name.
     */
    private String name = "TreeDataQueryEnhancer";

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public void enhance(SHIQuery query)
    {
        // With no map there is nothing to read, so the two-argument method returns before changing
        // the query.
        enhance(query, null);
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        return name;
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Reads the keys parentAlias, ftsLevelX, level, n_level, fq, FACET_LIMIT and facetMinCount
     * from the map; all values are cast to String or Integer.
     */
    @Override
    public void enhance(SHIQuery query, Map<String, Object> config)
    {
        /* backup query param */
        SHIQuery orgiQuery = (SHIQuery) SerializationUtils.clone(query);

        if (config == null)
        {
            LOGGER.warn("The config object for method 'TreeDataQueryEnhancer.enhance(SHIQuery query, Map<String, Object> config)' is null."
                    + "Do nothing, just returning!");
            return;
        }

        try
        {
            // for second request just return facets
            query.setRows(0);

            // add params to fq
            String parentAlias = (String) config.get("parentAlias");
            // A missing or empty alias adds no parent restriction, so facets are counted over the
            // whole query.
            if (parentAlias != null && !parentAlias.equals(""))
            {
                // Filter Query
                SHIFilterQueryContainer newContainer = new SHIFilterQueryContainer();
                // The field name joins two map values: for example ftsLevelX "fts_level" and level
                // "2" give the field "fts_level2", which must equal the parent alias.
                newContainer.addFilterQueryEntry(new SHIFilterQuery((String) config.get("ftsLevelX") +
                        (String) config.get("level"), parentAlias));
                query.addFq(newContainer);
            }

            // facet field: next level
            List<String> facetFields = new ArrayList<String>();
            // Only one field is faceted; it replaces any facet fields already set on the query.
            facetFields.add((String) config.get("n_level"));
            query.setFacetFields(facetFields);

            // fq
            if (config.containsKey("fq"))
            {
                // Filter Query
                String personalFq = (String) config.get("fq");
                if (!StringUtil.isNullOrEmpty(personalFq))
                {
                    // The raw filter goes into its own container, separate from the parent-alias
                    // filter.
                    query.addFq(new SHIFilterQueryContainer(new SHIFilterQuery(personalFq)));
                }
            }

            // facet limit
            query.setFacetLimit((Integer) config.get("FACET_LIMIT"));

            // facet minimum count
            int mincount = 1;
            // The default of 1 leaves out facet values that match no document.
            if (config.containsKey("facetMinCount"))
            {
                mincount = ((Integer) config.get("facetMinCount")).intValue();
            }
            query.setFacetMinCount(mincount);
        }
        catch (Exception e)
        {
            LOGGER.error("Exception in trying to enhance " +
                    "TreeDataQueryEnhancer.enhance(...) method.", e);

            query = orgiQuery;
        }
    }
}
