package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIQuery;

/**
 * <p>
 * This is the concrete implementation of {@link ISHIQueryEnhancer}. The enhancer creates the {@link SHIQuery} for 
 * doc in tree.
 * </p>
 */
public class TreeDocQueryEnhancer extends Controller implements ISHIQueryEnhancer
{
    /**
     * Here we got the logger instance from {@link ShiLoggerFactory}.
     */
    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(TreeDocQueryEnhancer.class);
    /**
     * Just a member entry for storing the {@link ISHIQueryEnhancer}s name.
     */
    private String name = "TreeDocQueryEnhancer";

    /**
     * The constructor.
     */
    public TreeDocQueryEnhancer()
    {

    }

    /**
     * Another constructor.
     * 
     * @param name
     *            The name of this {@link ISHIQueryEnhancer} object.
     */
    public TreeDocQueryEnhancer(String name)
    {
        this.name = name;
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public void enhance(SHIQuery query)
    {
        // Always resets paging, so a tree document request starts at the first hit whatever start
        // the query carried.
        query.setStart(0);
        // The guard avoids building the query string when debug output is off.
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug(">> query: " + query.toString());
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
}
