/*
 * Runs a configured search for the newest documents and returns its hits. getNewDocs first calls
 * init, which looks up the search controller bean by a configured name when none is set. It then
 * reads the query, filter query, sort, row count, returned fields and group field from
 * configuration under the inherited property prefix, builds one SHIQuery from them and passes it
 * to that search controller. A null return means the search controller could not be resolved,
 * while an empty list means the search itself returned nothing.
 */
package com.seldetia.solrbrowser.control.uptodate.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.ISearchController;
import com.seldetia.solrbrowser.control.uptodate.IUpToDateController;
import com.seldetia.solrbrowser.dataaccess.helper.BeanFinder;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIHitItemList;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.util.impl.SHIQueryUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class UpToDateController extends Controller implements IUpToDateController{
	
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(UpToDateController.class);
	
	/**
	 * Returns false only when the configured bean name does not resolve to an ISearchController; a
	 * search controller that is already set is kept and no lookup happens.
	 */
	private boolean init(){
		
		if(getConfiguration() == null)
			setModelFacade(BeanFinder.getModelFacadeRead());
		
		if(searchController == null){
			
			String searchControllerName = getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.UPTODATEDOCS_SEARCHCONTROLLER_NAME);
			Object bean = BeanFinder.getBeanByName(searchControllerName);
			if(!(bean instanceof ISearchController)){
				LOGGER.error("The SearchController with name " + searchControllerName + " is not defined in faces-conf");
				return false;
			}
			setSearchController((ISearchController)bean);
		}
		
		return true;
	}

	public SHIHitItemList getNewDocs() {
		
		if(!init())
			return null;
		
		String query = getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.UPTODATEDOCS_QUERY);
		String filterQuery = getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.UPTODATEDOCS_FILTER_QUERY);
		List<String> sortOrder = getConfiguration().getListEntry(propertyPrefix, PropertieEntry.UPTODATEDOCS_SORT);
		int numberOfHits = getConfiguration().getIntEntry(propertyPrefix, PropertieEntry.UPTODATEDOCS_HIT_NUMBER);
		List<String> fields = getConfiguration().getListEntry(propertyPrefix, PropertieEntry.UPTODATEDOCS_HIT_FIELDS);
		String groupField = getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.UPTODATEDOCS_GROUP_FIELD);
		
		SHIQuery shiQuery = new SHIQuery();
		
		// A blank query leaves q unset on the query object instead of sending an empty string.
		if(StringUtils.isNotBlank(query))
			shiQuery.setQ(query);
		
		// Only one filter query is supported here; it is wrapped in a container with a single
		// entry.
		if(StringUtils.isNotBlank(filterQuery)){
			SHIFilterQueryContainer fqContainer = new SHIFilterQueryContainer();
			fqContainer.addFilterQueryEntry(new SHIFilterQuery(filterQuery));
			shiQuery.setFq(fqContainer);
		}
		
		SHIQueryUtil.setMultiCriteriaSort(shiQuery, sortOrder);
		shiQuery.setRows(numberOfHits);
		shiQuery.setFields(fields.toArray(new String[fields.size()]));
		shiQuery.setGroupField(groupField);
				
		SHIQueryResults result = searchController.searchWithoutSave(shiQuery);
		if(result == null)
			return new SHIHitItemList();
		
		return result.getHits();
	}
}
