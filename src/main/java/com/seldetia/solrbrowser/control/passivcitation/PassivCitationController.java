/*
 * Finds the indexed documents whose links_id_list contains the current document's id, turns each
 * hit into an entry holding the configured fields, and flags the entries the auth controller
 * allows for display. getPassivCitation drives every step: checkInit, reading the id from the
 * resource controller's metadata, an optional per-id cache lookup, generateQuery, the search,
 * authorization, and sort, which nests entries into clusters through createCluster and
 * groupEntriesIntoMap. When the cache is enabled, the finished list is stored under the document
 * id. resourceController and the inherited searchController must be injected before the first
 * call; until then an empty list is returned.
 */
package com.seldetia.solrbrowser.control.passivcitation;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurable;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.cache.impl.SHICacheManager;
import com.seldetia.solrbrowser.control.resource.IResourceController3;
import com.seldetia.solrbrowser.model.passivcitation.PassivCitationEntry;
import com.seldetia.solrbrowser.model.passivcitation.PassivCitationList;
import com.seldetia.solrbrowser.model.query.SHIHitItem;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.newauth.control.authenticate.DocAuthAction;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;
import com.seldetia.solrbrowser.newauth.control.authenticate.impl.AuthController;
import com.seldetia.solrbrowser.util.impl.SHIQueryUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PassivCitationController extends Controller implements IPassivCitationController, IConfigurable  {
	
	ISHILogger LOGGER = ShiLoggerFactory.getLogger(this.getClass());

	/**
	 * If setAuthController sets this to null, every entry is marked allowed.
	 */
	private IAuthController authController = new AuthController();
	
	IResourceController3 resourceController;
	
	/**
	 * Only checkInit sets this, and only to true, so both collaborators are checked again on each
	 * call until the first check passes.
	 */
	boolean initOk = false;
	
	/**
	 * Used both to test whether caching is enabled and to fetch the cache from SHICacheManager.
	 */
	String cacheKey = "PassivCitationController";
		
	@Override
	public PassivCitationList getPassivCitation() {
		
		if( !checkInit()) return new PassivCitationList();
		
		Map<String, List<Object>> metaMap = getResourceController().getCurrentMetasAll();
		
		if(metaMap == null) return new PassivCitationList();
		
		List<Object> docidsList = metaMap.get("id");
		if(docidsList == null || docidsList.isEmpty()) return new PassivCitationList();
		// Only the first value of the id field is used; it keys both the cache and the filter
		// query.
		String docidString = (String)docidsList.get(0);
		if(docidString.isEmpty()) return new PassivCitationList();
		
		Map<String, PassivCitationList> cache = null;
		if(SHICacheManager.isCacheEnable(this, cacheKey)) {
			
			// init cache
			// key = docid
			// value = PassivCitationList
			cache = SHICacheManager.getCache(this, cacheKey);
			// check if pasiv citation already exists in cache
			if(cache.containsKey(docidString)) {			
				// A key mapped to null counts as a miss, and the list is computed again.
				PassivCitationList cached = cache.get(docidString);				
				if(cached != null) {					
					return cached;
				} 									
			}						
		}		
				
		// These fields are both requested from the index and copied into each entry, so the src
		// field used for authorization and the cluster and display fields used by sort only have
		// values if they are listed here.
		List<String> fields = getConfiguration().getListEntry(this.propertyPrefix, PropertieEntry.PASSIVCITATION_FIELDS_FOR_LINKS);
		
		SHIQuery query = generateQuery(metaMap, fields);
		
		if(query == null) return new PassivCitationList();

		SHIQueryResults result = searchController.searchWithSave(query);
		
		PassivCitationList citationList = new PassivCitationList();
		
		for(SHIHitItem item : result.getHits()) {
			
			PassivCitationEntry entry = new PassivCitationEntry();
			for(String field : fields) {
				entry.addField(field, (String)item.getFieldValue(field));
			}
			
			// Authorize entries
			if(authController == null || authController.authorize(DocAuthAction.DISPLAY, entry.getField("src")))
			{
				entry.setAllowed(true);
			}
			
			citationList.addEntry(entry);
		}	
		
		citationList = sort(citationList);
		
		// The cached list keeps the allowed flags computed in this call, so a later cache hit
		// skips the search, authorization and sorting.
		if(cache != null)
		{
			cache.put(docidString, citationList);
		}
		
		return citationList;
		
	}

	
	/**
	 * Builds a filter on links_id_list for the current id, so id abc gives links_id_list:abc, and
	 * limits the returned fields to the configured list. It expects metaMap to hold a non-empty id
	 * list, which getPassivCitation checks first.
	 */
	protected SHIQuery generateQuery(Map<String, List<Object>> metaMap, List<String> fields) {
				
		List<Object> docidsList = metaMap.get("id");
		String docidString = (String)docidsList.get(0);
		
		SHIQuery query = new SHIQuery();
		String filterQuery = "";
			
		filterQuery += "links_id_list:" + docidString;
								
		SHIQueryUtil.addFilterQuery(query, filterQuery);
		
		String[] fieldsArray = new String[fields.size()];
		fieldsArray = fields.toArray(fieldsArray);
		query.setFields(fieldsArray);
		
		return query;		
		
	}
	
	/**
	 * Returns the input unchanged when it is empty, or when cluster fields are configured without
	 * a display field. With no cluster fields, createCluster goes straight to its leaf branch and
	 * the result is a flat list sorted by the display field.
	 */
	private PassivCitationList sort(PassivCitationList citationList) {
		
		List<String> clusterFields  = getConfiguration().getListEntry(this.getPropertyPrefix(), PropertieEntry.PASSIVCITATION_CLUSTER_FIELDS);
		String displayField   = getConfiguration().getStringEntry(this.getPropertyPrefix(), PropertieEntry.PASSIVCITATION_DISPLAY_FIELD);
		
		if((!clusterFields.isEmpty() && StringUtil.isNullOrEmpty(displayField)) || citationList.getPassivCitationList().isEmpty())
			return citationList;
		
		List<PassivCitationEntry>	levelToCluster = citationList.getPassivCitationList();
		List<PassivCitationEntry>	clusterList = new ArrayList<>();
		
		createCluster(clusterFields, 0, displayField, levelToCluster, clusterList);
				
		PassivCitationList sortedList = new PassivCitationList();
		sortedList.setPassivCitationList(clusterList);
		
		return sortedList;
	}
	
	/**
	 * Builds one nesting level per cluster field. Each group becomes a new entry that holds only
	 * the cluster field set to the group's key, with the group's members, clustered further, as
	 * its child list. For cluster fields [year, type] and display field title, the entries
	 * {2001,A,x}, {2001,B,y} and {2002,A,z} become 2001[A[x], B[y]] and 2002[A[z]]. The leaf level
	 * is sorted by title.
	 */
	private void createCluster(	final List<String> clusterFields,
								int index,
								String displayField,
								List<PassivCitationEntry> levelToCluster,
								List<PassivCitationEntry> targetList) {		
		
		if(clusterFields.size() > index) {
			
			String clusterField    = clusterFields.get(index); 
			// This is the field the next level sorts by: the next cluster field, or the display
			// field once the last cluster field is reached.
			String nextLevelField  = clusterFields.size() > ( index + 1 ) ? clusterFields.get(index+1) : displayField;

			PassivCitationEntryComparator comparator = new PassivCitationEntryComparator(clusterField);
			PassivCitationEntryComparator nextLevelComparator = new PassivCitationEntryComparator(nextLevelField);
						
			// HashMap iteration order is arbitrary, which is why the cluster entries are sorted
			// after the loop.
			Map<String, List<PassivCitationEntry>> sortMap = new HashMap<>();				
			groupEntriesIntoMap(levelToCluster, clusterField, sortMap);
			
			
			for(String key : sortMap.keySet())
			{					
				PassivCitationEntry clusterEntry = new PassivCitationEntry();
				clusterEntry.addField(clusterField, key);
				
				List<PassivCitationEntry> entriesForValue = sortMap.get(key);
				entriesForValue.sort(nextLevelComparator);

				List<PassivCitationEntry> subCluster = new ArrayList<>();
				
				createCluster(clusterFields, index + 1, displayField, entriesForValue, subCluster);
				
				clusterEntry.setEntryList(subCluster);
				targetList.add(clusterEntry);
			}												
			
			// The comparator puts a null key before any value and compares the other keys
			// case-insensitively.
			targetList.sort(comparator);
			
		} else {				
			
			PassivCitationEntryComparator comparator = new PassivCitationEntryComparator(displayField);
			
			targetList.addAll(levelToCluster);
			targetList.sort(comparator);
			
			return;
			
		}

	}
	
	private void groupEntriesIntoMap(List<PassivCitationEntry> citationList, String levelField, Map<String, List<PassivCitationEntry>> sortMap) {
		for(PassivCitationEntry entry : citationList) {
			// Entries that lack the field are grouped under the null key, which HashMap accepts.
			String levelValue = entry.getField(levelField);
			List<PassivCitationEntry> fieldEntrys = null;
			if(sortMap.containsKey(levelValue)) {
				fieldEntrys = sortMap.get(levelValue);	
			} else {
				fieldEntrys = new ArrayList<>();	
			}
			
			fieldEntrys.add(entry);
			sortMap.put(levelValue, fieldEntrys);
		}		
	}
	
	/**
	 * Compares entries by one field, ignoring case, with null before any value and two nulls
	 * equal. For example, apple against Banana is negative, and null against a gives -1.
	 */
	class PassivCitationEntryComparator implements Comparator<PassivCitationEntry>{

		String field;
		
		public PassivCitationEntryComparator(String field) { this.field = field; }

		@Override
		public int compare(PassivCitationEntry a, PassivCitationEntry b) {

			int result = 0;
			
			String fieldA = a.getField(field);
			String fieldB = b.getField(field);

			if(fieldA != null) 
			{
				if(fieldB != null) 
				{
					result = fieldA.compareToIgnoreCase(fieldB);
				}
				else
				{
					result = 1;
				}
			} 
			else if(fieldB != null) 
			{
				result = -1;
			}
			return result;
		}
		
	};
	
	public IResourceController3 getResourceController() {
		return resourceController;
	}

	public void setResourceController(IResourceController3 resourceController) {
		this.resourceController = resourceController;
	}
	
	/**
	 * Checks is all necessary objects are set.
	 * If not, this method log some messages and return false;
	 * 
	 * @return Status
	 */
	private boolean checkInit() {
		
		// Once a check has passed, later calls skip the collaborator checks.
		if(initOk) return initOk;
		
		if(resourceController == null)
		{
			LOGGER.error(this.getClass().getSimpleName() + "is missing the ResourceController Object please Check the facesConfig");
			return false;
		}
		
		if(searchController == null)
		{
			LOGGER.error(this.getClass().getSimpleName() + "is missing the SearchController Object please Check the facesConfig");
			return false;
		}
		
		initOk = true;
		return initOk;		
	}
	
	public IAuthController getAuthController() {
		return authController;
	}

	public void setAuthController(IAuthController authController) {
		this.authController = authController;
	}

}
