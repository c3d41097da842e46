/*
 * Sets the Solr shards parameter on a query from a configured list of additional shards, read
 * through the model facade under this controller's property prefix. connectShardParams drops null
 * or empty entries and joins the rest with commas.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class SolrShardQueryEnhancer extends Controller implements ISHIQueryEnhancer {

    @Override
    public void enhance(final SHIQuery query) {
        final List<String> additionalShards = this.getAdditionalShards();
        final String shardsParam = this.connectShardParams(additionalShards);
        query.addParam("shards", shardsParam);
    }

    protected List<String> getAdditionalShards() {
        return this
                .getModelFacade()
                .getConfiguration()
                .getListEntry(this.propertyPrefix,
                        PropertieEntry.ADDITIONAL_SHARDS);
    }

    protected String connectShardParams(final Collection<String> shards) {
        // For the entries a, empty and b the result is "a,b". An empty list yields an empty
        // string, which enhance still adds as the shards value.
        return shards.stream().filter(StringUtil::notNullOrEmpty).collect(Collectors.joining(","));
    }

	@Override
	public String getName() {
		return null;
	}

	@Override
	public void setName(String name) {
		
	}
}
