/*
 * Exposes the hits of the intelligent search response as a top hit list. getQueryResponse
 * substitutes a new empty SHIQueryResults when the response or its results are missing. This lets
 * getNumFound, isNoHits and getResults read hits without checking the response first.
 * convertResultlist marks each hit with a "tophit" field set to "true" and then collects its field
 * values map.
 */
package com.seldetia.solrbrowser.control.impl;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.ITopHitlistController;
import com.seldetia.solrbrowser.control.ServerController;
import com.seldetia.solrbrowser.model.query.SHIHitItem;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * For getting the view with a top hitlist there is the getResults() method in TopHitlistController and getAllTabs() ,
 * getTabFields(),getTabRows(),getCurrentTab() in TabController defined.
 */
public class TopHitlistController extends ServerController implements ITopHitlistController {

    @Override
    public IConfigurationServiceProvider getConfiguration() {
        return super.getConfiguration();
    }

    @Override
    public long getNumFound() {
        // Returns -1 when there is no hit list at all; otherwise it returns the hit count reported
        // by the results.
        if (this.getQueryResponse().getHits() != null && Long.valueOf(this.getQueryResponse().getHitCount()) != null) {
            return this.getQueryResponse().getHitCount();
        } else {
            return -1;
        }
    }

    @Override
    public boolean isNoHits() {
        // A missing hit list counts as "no hits" just like an empty one.
        if (this.getQueryResponse().getHits() != null) {
            if (this.getQueryResponse().getHits().size() == 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public List<Map<String, Collection<Object>>> getResults() {
        return this.convertResultlist();
    }

    /**
     * The response is looked up anew on each call, so callers see whatever the server controller
     * currently holds.
     */
    private SHIQueryResults getQueryResponse() {
        if (super.getIntelligentSearchResponse() != null) {
            if (super.getIntelligentSearchResponse().getResults() != null) {
                return super.getIntelligentSearchResponse().getResults();
            } else {
                return new SHIQueryResults();
            }
        } else {
            return new SHIQueryResults();
        }
    }

    private List<Map<String, Collection<Object>>> convertResultlist() {
        List<Map<String, Collection<Object>>> hitlist = new ArrayList<>();
        List<SHIHitItem> results = this.getQueryResponse().getHits();
        if (results != null) {
            for (int i = 0; i < results.size(); i++) {
                // The marker is set before the field values map is taken, so the tag is applied
                // ahead of collecting that hit's fields.
                results.get(i).setField("tophit", new Object[] {"true"});

                hitlist.add(results.get(i).getFieldValuesMap());
            }
        }
        return hitlist;
    }

    /** Get the search query from request parameter. */
	@Override
	public String getParamSearch() {
		// Raw "search" request parameter; no defaulting is applied here.
		return super.getParam("search");
	}

	/** Get the returned query according to the search from request parameter. */
	@Override
	public String getParamExtText() {
		return super.getParam("ext__text");
	}
}
