/*
 * Adapts match-all queries, where q is exactly "*:*". On the first such query it reads numbered
 * configuration entries, keyed by the enhancer name, into a map from identifying filter text to a
 * new filter query and a sort. Each call then renders the whole query to Solr form. For every
 * identifying text found in that rendering, it adds the new filter query and sets the sort.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.helper.SHIQueryConverter;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryType;
import com.seldetia.solrbrowser.model.query.sort.impl.SHISortClause;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EmptySearchQueryEnhancer extends Controller implements ISHIQueryEnhancer {

    private String name = "EmptySearchQueryEnhancer";

    /**
     * Maps identifying fq text to a map with the keys "newFq" and "sort".
     */
    private Map<String, Map<String, String>> adaptations;

    private boolean initialized = false;

    @Override
    public void enhance(SHIQuery query) {
        if (query.getQ().equals("*:*")) {
            // The map is loaded at most once, under the name at that moment, so setName must be
            // called before the first match-all query.
            if (!initialized && adaptations == null) {
                fillAdaptationsMap();
                initialized = true;
            }
            if (adaptations != null) {
                // Matching is substring containment on the whole rendered query, not only its
                // filter queries. When several keys match, each is applied, in HashMap iteration
                // order.
                String queryString = SHIQueryConverter.convertToSolrQuery(query).toString();
                Iterator<String> it = adaptations.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    if (queryString.contains(key)) {
                        String newFq = adaptations.get(key).get("newFq");
                        String sort = adaptations.get(key).get("sort");
                        if (!StringUtil.isNullOrEmpty(newFq)) {
                            // NEW_FQ must contain a colon: "status:open" gives field status and
                            // value open. Text after a second colon is dropped, and without a
                            // colon splitFq[1] throws.
                            String[] splitFq = newFq.split(":");
                            query.addFq(new SHIFilterQueryContainer(new SHIFilterQuery(splitFq[0], splitFq[1])));
                        }
                        if (!StringUtil.isNullOrEmpty(sort)) {
                            // SORT is "field order" joined by a single space, e.g. "date desc".
                            // The second word goes to SortOrder.valueOf unchanged, so it must
                            // match a constant name exactly.
                            String[] splitSort = sort.split(" ");
                            query.setSort(new SHISortClause(splitSort[0], SHIQueryType.SortOrder.valueOf(splitSort[1])));
                        }
                    }

                }
            }
        }
    }

    private void fillAdaptationsMap() {
        adaptations = new HashMap<String, Map<String, String>>();
        // Keys run name.0.IDENTIFYING_FQ, name.1.IDENTIFYING_FQ and so on, stopping at the first
        // index without one, so numbering must be contiguous from 0. A repeated identifying fq
        // overwrites the earlier entry.
        int count = 0;
        boolean moreEntries = true;
        while (moreEntries) {
            String identifyingFq = getConfiguration().getString(name + "." + count + ".IDENTIFYING_FQ");
            if (!StringUtil.isNullOrEmpty(identifyingFq)) {
                Map<String, String> values = new HashMap<String, String>();
                values.put("newFq", getConfiguration().getString(name + "." + count + ".NEW_FQ"));
                values.put("sort", getConfiguration().getString(name + "." + count + ".SORT"));
                adaptations.put(identifyingFq, values);
                count++;
            } else {
                moreEntries = false;
            }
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
}
