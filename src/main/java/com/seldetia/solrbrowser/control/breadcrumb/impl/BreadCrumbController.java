/*
 * Builds a breadcrumb alias chain by running a default search and reading one field of the first
 * hit. init runs after construction and may replace the default field name with a configured one.
 * getBreadCrumb then searches through the searchController field inherited from ServerController
 * and stores the results in a field. It returns the first value of that field, or an empty string
 * when there are no results, no hits or no value.
 */
package com.seldetia.solrbrowser.control.breadcrumb.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.ServerController;
import com.seldetia.solrbrowser.control.breadcrumb.IBreadCrumbController;
import com.seldetia.solrbrowser.model.query.SHIHitItem;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.apache.commons.lang.StringUtils;

public class BreadCrumbController extends ServerController implements IBreadCrumbController {
	
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(BreadCrumbController.class);
	/**
	 * Default field read from the first hit; init replaces it only when the configured value is
	 * non-empty.
	 */
	private String breadCrumbField = "pi_directory";
	private static final String SOLR_FIELD_KEY = "com.seldetia.solrbrowser.breadcrumb.solr_field";
	/**
	 * Written by every getBreadCrumb call before it is read; holds the latest search results.
	 */
	private SHIQueryResults queryResults;
	
	

	
	@PostConstruct
	public void init() {
		// StringUtils.isEmpty treats both null and the empty string as empty, so a missing key
		// keeps the default field.
		String propertiesbreadCrumb = getConfiguration().getString(SOLR_FIELD_KEY);
		if (!StringUtils.isEmpty(propertiesbreadCrumb)) {
			breadCrumbField = propertiesbreadCrumb;
		}
	}
	
	@Override
	public String getBreadCrumb()  {
		
		executeSearch();
		SHIQueryResults response = queryResults;
		
		if (response == null) {
			return "";
		}
		
		
		String documentAliasChain = "";
		
		if ((response.getHits()!=null) && !response.getHits().isEmpty()) {
			SHIHitItem solrDocument = response.getHits().get(0);
		
			//get information from solr field
			List<String> stringsList = new ArrayList<String>();
			//in case this is not realy a multivalue field
			
			if (solrDocument.getFieldValue(breadCrumbField) == null) {
				return documentAliasChain;
			}
			// A single-valued field yields a String and is added directly; any other value is read
			// through getFieldValues with each element cast to String, so a non-string element
			// throws ClassCastException.
			if ("java.lang.String".equals(solrDocument.getFieldValue(breadCrumbField).getClass().getName()) ) {
				stringsList.add((String)solrDocument.getFieldValue(breadCrumbField));
			} else {
				for (Object object: solrDocument.getFieldValues(breadCrumbField)) {
					stringsList.add((String)object);
				}
			}
			
			
			
			
			// Only the first value is returned, so values ["a/b", "c"] give "a/b".
			if (!stringsList.isEmpty()) {
				//First element of the first hit is used as the alias chain
				documentAliasChain = stringsList.get(0);
			}
		}
		
		
		return documentAliasChain;
	}

	private void executeSearch()  {
		// Runs a freshly constructed SHIQuery; what it matches is decided by
		// searchController.searchWithSave.
		queryResults = searchController.searchWithSave(new SHIQuery());
	}



}
