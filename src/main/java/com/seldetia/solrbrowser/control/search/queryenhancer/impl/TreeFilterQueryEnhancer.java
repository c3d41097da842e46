package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.search.queryenhancer.ASHIQueryEnhancer;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryType;
import com.seldetia.solrbrowser.util.impl.StringUtil;

/**
 * <p>
 * A filter query enhancer for tree views.
 * </p>
 * <p>
 * For every configured parameter prefix, the "fq" and "treenewnode" request parameters are split into
 * field:value pairs which are collected in one {@link SHIFilterQueryContainer} and attached to the {@link SHIQuery}.
 * </p>
 * <p>
 * These filters <b>always</b> are connected with a <b>OR</b> to each other.
 * </p>
 */
public class TreeFilterQueryEnhancer extends ASHIQueryEnhancer implements ISHIQueryEnhancer
{
    /**
     * Here we got the logger instance from {@link ShiLoggerFactory}.
     */
    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(TreeFilterQueryEnhancer.class);

    /**
     * Just a member entry for storing the {@link ISHIQueryEnhancer}s name.
     */
    private String name = "TreeFilterQueryEnhancer";


    /**
     * The constructor.
     */
    public TreeFilterQueryEnhancer()
    {

    }


    /**
     * Another constructor.
     * 
     * @param name
     *            The name of this {@link ISHIQueryEnhancer} object.
     */
    public TreeFilterQueryEnhancer(String name)
    {
        this.name = name;
    }

    @Override
    public void enhance(SHIQuery query)
    {
        // check if extensions should be handled. If this is the case handle all
        // preceding extensions first. If this returns 'true', all precedings
        // ran without any exceptions and the enhancement itself can go on.
        if (shouldHandleExtensions())
        {
            // If a preceding extension fails, neither the core enhancement nor the trailing
            // extensions run.
            boolean proceed = handlePrecedingExtensions(query);

            if (proceed)
            {
                // do the job of the mechanism itself
                triggerEnhancement(query);

                // run all extensions trailing the core implementation
                // of this mechanism
                handleTrailingExtensions(query);
            }
        }
        else
        {
            triggerEnhancement(query);
        }

    }
    
    private void triggerEnhancement(SHIQuery query)
    {
        String[] paramPrefixes = getConfiguration().getStringArray("com.seldetia.solrbrowser.tree_query_enhancer.PARAM_PREFIX");
        if(paramPrefixes == null || paramPrefixes.length < 1)
        {
            // With no prefixes configured, a single empty prefix is used, so the plain "fq" and
            // "treenewnode" parameters are read.
            paramPrefixes = new String[]{""};
        }
        
        // Each prefix is handled independently and may add its own OR container.
        for (String prefix : paramPrefixes) 
        {
            enhanceForPrefix(prefix, query);
        }
    }

    /**
     * This method adds an OR-connected filter query container built from the
     * "fq" and "treenewnode" parameters with the given prefix.
     */
    protected void enhanceForPrefix(String prefix, SHIQuery query)
    {
        prefix = StringUtil.getStringInstance(prefix);
        
        String addParam = "";
        // "fq" takes precedence. "treenewnode" is then appended with "|". When "fq" is empty,
        // "treenewnode" alone is used, and addParam stays "", so no negation pruning happens.
        String fqString = getParam(prefix + "fq");
        if (StringUtil.isNullOrEmpty(fqString))
        {
            fqString = getParam(prefix + "treenewnode");
            if (StringUtil.isNullOrEmpty(fqString))
            {
                // no node selected => nothing to filter
                return;
            }
        }
        else
        {
            addParam = getParam(prefix + "treenewnode");
            if (!StringUtil.isNullOrEmpty(addParam))
            {
                fqString += "|" + addParam;
            }
            else
            {
                // Resets a null parameter to "" so the startsWith checks below cannot fail.
                addParam = "";
            }
        }

        SHIFilterQueryContainer fqc = new SHIFilterQueryContainer();
        fqc.setOperator(SHIQueryType.QueryOperator.OR);
        // The pipe is escaped because split takes a regex. Empty pieces, as in "a:1||b:2", are
        // skipped below.
        String[] fqArray = fqString.split("\\|");
        // Example: with "fq" set to "a:1|b:2" and "treenewnode" set to "-a:1", "a:1" is skipped as
        // the negation of the new node. The container keeps "b:2" and "-a:1". A new node "c:3"
        // instead removes an existing "-c:3".
        for (int i = 0; i < fqArray.length; i++)
        {
            // skip empty entries and entries which are the negation of the newly added node
            if (!StringUtil.isNullOrEmpty(fqArray[i])
                    && !(addParam.startsWith("-") && fqArray[i].equals(addParam.substring(1)))
                    && !(!addParam.startsWith("-") && fqArray[i].equals("-" + addParam)))
            {
                // A piece needs exactly one colon. "a:" splits to one part, and a value containing
                // a colon splits to more than two. Either way the piece is logged and dropped.
                String[] keyValuePair = fqArray[i].split(":");

                if (keyValuePair != null && keyValuePair.length == 2)
                {
                    // a purely numeric (optionally negated) field name like "123" is replaced by "level123",
                    // otherwise the field name is left untouched
                    keyValuePair[0] = keyValuePair[0].replaceAll("^(-{0,1})(\\d+)$", "$1level$2");

                    SHIFilterQuery fq = new SHIFilterQuery(keyValuePair[0], keyValuePair[1]);
                    fqc.addFilterQueryEntry(fq);
                }
                else
                {
                    LOGGER.error("invalid keyValuePair: " + fqArray[i]);
                }
            }
        }

        // A container is added only when it holds at least one valid entry, so all-invalid input
        // adds no empty OR group.
        if (!fqc.getFilterQueryEntries().isEmpty())
        {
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


}
