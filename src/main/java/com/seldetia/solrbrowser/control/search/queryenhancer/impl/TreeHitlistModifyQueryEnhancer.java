package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.sort.impl.SHISortClause;

/**
 * <p>
 * This is the concrete implementation of {@link ISHIQueryEnhancer}. The enhancer instance handles hit list searches
 * restricted to a tree node.
 * </p>
 * <p>
 * If the "hitlistSearch" parameter is set, the query is "*:*"; with "hitlistSearchWithQ" the "search" parameter is
 * used as query if present. In both cases a filter query on "aliasChain" is added.
 * </p>
 */
public class TreeHitlistModifyQueryEnhancer extends Controller implements ISHIQueryEnhancer
{
    /** Enhancer identifier. */
    private String name = "TreeHitlistModifyQueryEnhancer";

    /**
     * Null keeps whatever sort the query already has.
     */
    private SHISortClause sortClause;

    /**
     * The constructor.
     */
    public TreeHitlistModifyQueryEnhancer()
    {
        sortClause = null;
    }

    /**
     * Another constructor.
     * 
     * @param name
     *            The name of this {@link ISHIQueryEnhancer} object.
     */
    public TreeHitlistModifyQueryEnhancer(String name)
    {
        this.name = name;
        this.sortClause = null;
    }

    /**
     * Enhancer constructor with sort parameter.
     * 
     * @param name
     *            The name of this {@link ISHIQueryEnhancer} object.
     * @param sortClause
     *            The current sortClause to use.
     */
    public TreeHitlistModifyQueryEnhancer(String name, SHISortClause sortClause)
    {
        this.name = name;
        this.sortClause = sortClause;
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public void enhance(SHIQuery query)
    {
        // "hitlistSearch" wins when both hit list parameters are present. Only presence is
        // checked, so an empty value still applies.
        if (getParam("hitlistSearch") != null)
        {
            // Replaces any existing q with a match-all query. The node restriction comes solely
            // from the aliasChain filter.
            query.setQ("*:*");
            SHIFilterQueryContainer fqc = new SHIFilterQueryContainer();

            // The parameter value is used verbatim as the aliasChain filter value.
            SHIFilterQuery fq = new SHIFilterQuery("aliasChain", getParam("hitlistSearch"));

            if (sortClause != null)
            {
                query.setSort(sortClause);
            }

            fqc.addFilterQueryEntry(fq);
            query.addFq(fqc);
        }
        else if (getParam("hitlistSearchWithQ") != null)
        {
            // Only null falls back to match-all. An empty "search" value is set as q as it is.
            if (getParam("search") != null)
            {
                query.setQ(getParam("search"));
            }
            else
            {
                query.setQ("*:*");
            }

            SHIFilterQueryContainer fqc = new SHIFilterQueryContainer();
            SHIFilterQuery fq = new SHIFilterQuery("aliasChain", getParam("hitlistSearchWithQ"));

            // The sort is replaced only when a sort clause was given.
            if (sortClause != null)
            {
                query.setSort(sortClause);
            }

            fqc.addFilterQueryEntry(fq);
            query.addFq(fqc);
        }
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
     * Returns the sort clause.
     * 
     * @return The sort clause currently used.
     */
    public SHISortClause getSortClause()
    {
        return sortClause;
    }

    /**
     * Sets the sort clause to use.
     * 
     * @param sortClause
     *            The sort clause currently used.
     */
    public void setSortClause(SHISortClause sortClause)
    {
        this.sortClause = sortClause;
    }
}
