/*
 * Runs a full text search through the parent controller, then keeps each hit's field value map as
 * the item list and the query's filter queries as one display string. The size and display-more
 * checks read that list against a configurable limit whose key is built from the property prefix.
 * Both public search methods go through the protected override, so searches made through them
 * refresh items and fq.
 */
package com.seldetia.solrbrowser.control.search.impl;

import com.seldetia.solrbrowser.control.search.ILatestSearchController;
import com.seldetia.solrbrowser.model.query.ISHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Full text search that also keeps the hits as field value maps and the filter query as text for
 * display.
 */
public class LatestSearchControllerImpl  extends FTSSearchController implements ILatestSearchController {
	
	/**
	 * Fallback prefix, stored by getPropertyPrefix when propertyPrefix is null or empty.
	 */
	private final String PROPERTY_PREFIX = LatestSearchControllerImpl.class.getName();	
	private final String PROPERTY_MAX_DISPLAYED_ENTRIES = ".maxDisplayedEntries";
	
	private List<Map<String, Collection<Object>>> items;
	private String propertyPrefix;
	private String fq;
	
	@Override
	public String getPropertyPrefix() {
		if(StringUtil.isNullOrEmpty(propertyPrefix, true )){
			propertyPrefix = PROPERTY_PREFIX;
		}
		return propertyPrefix;
	}
	
	@Override
	public void setPropertyPrefix(String propertyPrefix) {
		this.propertyPrefix = propertyPrefix;
	}

	@Override
	public List<Map<String, Collection<Object>>> getItems(){
		return items;
	}
	
	@Override
	public void setItems(List<Map<String, Collection<Object>>> items) {
		this.items = items;
	}
	
	@Override
	public int getSize(){
		// Before any search items is null, which counts as zero.
		return items != null ? items.size() : 0;
	}
	
	@Override
	public int getMaxDisplayedEntries(){
		// Defaults to 3 when the property is not configured.
		return getConfiguration().getInt(this.getPropertyPrefix() + this.PROPERTY_MAX_DISPLAYED_ENTRIES, 3);
	}
	
	@Override
	public boolean getIsDisplayMore(){
		// With the default limit of 3, four items give true and three give false.
		return getSize() > getMaxDisplayedEntries() ? true : false;	
	}
	
	/**
	 * Null results keep the previous items, while results with null hits give an empty list.
	 */
	private void convertResultlist(SHIQueryResults results){
		if(results == null){
			return;
		}
		List<Map<String, Collection<Object>>> hitlist = new ArrayList<Map<String, Collection<Object>>>();
		if(results.getHits() != null){
			for(int i = 0; i < results.getHits().size(); i++ ){
				Map<String, Collection<Object>> hit = results.getHits().get(i).getFieldValuesMap();
				hitlist.add(hit);
			}
		}
		setItems(hitlist);
	}
	
	@Override
	protected SHIQueryResults search(SHIQuery query, boolean shouldSave, final Map<String, Object> config){
		// Items and fq are updated even when shouldSave is false.
		SHIQueryResults result = super.search(query, shouldSave, config);
		setFq(query.getFq());
		convertResultlist(result);
		
		return result;
	}
	
	@Override
	public SHIQueryResults searchWithSave(SHIQuery query) {
		// A null config is passed on to the parent search.
		return search(query, true, null);
	}
	
	@Override
	public SHIQueryResults search(SHIQuery query, boolean shouldSave) {
		return search(query, shouldSave, null);
	}
	
	@Override
	public String getFq() {
		return fq;
	}
	
	/**
	 * Each entry after the first is preceded by its own container's operator, so one AND container
	 * holding "a => 1" and "b => 2" yields "a:1 AND b:2".
	 */
	public void setFq(List<SHIFilterQueryContainer> list) {
		StringBuilder sb = new StringBuilder();
		boolean print = false;
		// Every filter query in every container is joined with the operator of the container it
		// belongs to.
		for(SHIFilterQueryContainer fqc : list){
			for(ISHIFilterQuery fq : fqc.getFilterQueryEntries()){
				if(print){
					sb.append(" " + fqc.getOperator() + " ");
				}
				// The " => " separator is turned into Solr's field:value form.
				sb.append(fq.toFqString().replace(" => ", ":"));
				print = true;
			}
		}
		this.setFq(sb.toString());
		
	}
	
	public void setFq(String fq) {
		this.fq = fq;
	}

}
