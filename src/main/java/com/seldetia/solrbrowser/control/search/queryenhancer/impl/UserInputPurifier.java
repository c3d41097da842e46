package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.ISHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * This ISHIQueryEnhancer removes an unbalanced quotation mark from user input in the query and filter queries.
 */
public class UserInputPurifier extends Controller implements ISHIQueryEnhancer
{
    /**
     * A null flag means the configuration has not been read yet.
     */
    private String name = "UserInputPurifier";
    private Boolean queryManipulationIsActive = null;
    private Boolean filterqueryManipulationIsActive = null;
    


    /**
     * Reads the query and filter query modes from the configuration once.
     */
    public void initialize()
    {
        // The configuration is read only on the first call. Later changes to the entries are not
        // picked up by this instance.
        if (this.queryManipulationIsActive == null)
        {
            this.queryManipulationIsActive = super.getConfiguration().getBooleanEntry(null, PropertieEntry.SEARCH_ENHANCER_USERINPUTPURIFIER_QUERY_MODE);
            this.filterqueryManipulationIsActive = super.getConfiguration().getBooleanEntry(null, PropertieEntry.SEARCH_ENHANCER_USERINPUTPURIFIER_FILTERQUERY_MODE);
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void enhance(SHIQuery query)
    {
        this.initialize();
        
        if (this.queryManipulationIsActive)
        {
            query.setQ(removeLastQuotationMarkIfUneven(query.getQ()));
        }
        if (this.filterqueryManipulationIsActive)
        {
            // Every entry must be an SHIFilterQuery, since other ISHIFilterQuery implementations
            // fail the casts below. Entries are replaced by new objects rather than modified in
            // place.
            for (SHIFilterQueryContainer filterQueryContainer : query.getFq())
            {
                final List<ISHIFilterQuery> newFilterQueries = new ArrayList<ISHIFilterQuery>();
                for (ISHIFilterQuery shiFilterQuery : filterQueryContainer.getFilterQueryEntries())
                {
                    // Only the raw filter query is purified. Field and value are copied unchanged.
                    SHIFilterQuery newShiFilterQuery = new SHIFilterQuery(removeLastQuotationMarkIfUneven(((SHIFilterQuery)shiFilterQuery).getRawFilterQuery()));
                    newShiFilterQuery.setFqField(((SHIFilterQuery)shiFilterQuery).getFqField());
                    newShiFilterQuery.setFqValue(((SHIFilterQuery)shiFilterQuery).getFqValue());
                    newFilterQueries.add(newShiFilterQuery);
                }
                filterQueryContainer.setFilterQueryEntries(newFilterQueries);
            }
        }
    }

    /**
     * This method removes the queryString's last unescaped quotation mark, if the
     * overall number of unescaped quotation marks is uneven.
     * Quotation marks preceded by a backslash are not counted.
     * 
     * @param queryString
     *            - the queryString we are evaluating
     * @return
     *            a queryString with an even number of unescaped quotation marks
     */
    private String removeLastQuotationMarkIfUneven(String queryString)
    {
        // queryString must not be null, because the StringBuilder constructor throws on null.
        final StringBuilder stringBuilder = new StringBuilder(queryString);
        int numberOfUnescapedQuotationMarks = 0;
        // The initial 0 is read only when the count is odd, and by then at least one mark has set
        // it.
        int indexOfLastUnescapedQuotationMark = 0;
        for (int index = 0; index < queryString.length(); index++)
        {
            // Only the single preceding character is checked. For example, in a \"b the quote is
            // escaped and not counted, so the string is returned unchanged.
            if (stringBuilder.charAt(index) == '"')
            {
                // if "\" is found at index position index-1, it will be escaped
                if (index-1 < 0 || stringBuilder.charAt(index-1) != '\\')
                {
                    numberOfUnescapedQuotationMarks++;
                    indexOfLastUnescapedQuotationMark = index;
                }
            }
        }

        // Example: "a" "b has three unescaped marks. The last one, before b, is removed, giving
        // "a" b. With one mark, say "hi becomes say hi.
        if (numberOfUnescapedQuotationMarks % 2 == 1)
        {
            stringBuilder.deleteCharAt(indexOfLastUnescapedQuotationMark);
            return stringBuilder.toString();
        }

        return queryString;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        return this.name;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setName(String name)
    {
        this.name = name;
    }
}
