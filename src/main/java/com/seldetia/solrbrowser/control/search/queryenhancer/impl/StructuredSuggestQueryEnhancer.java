/*
 * Turns a query into a facet-only suggest request. It asks for no rows and adds the filter
 * isSrcEmpty:false. It facets on a search field plus the configured fields. When a "search"
 * parameter is present, it also adds a prefix query and a facet prefix on the search field. All
 * configuration is read through the model facade, so setModelFacade must be called before enhance;
 * property keys are getPropertyPrefix plus fixed suffixes.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.IModelFacadeRead;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryType;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.solr.client.solrj.util.ClientUtils;

public class StructuredSuggestQueryEnhancer implements ISHIQueryEnhancer {
    
    private static final String PROPERTY_FIELDS = ".fields";
    private static final String PROPERTY_SEARCH_FIELD = ".field.search";
    
    private String name                  = StructuredSuggestQueryEnhancer.class.getCanonicalName();
    
    private String PROPERTY_PREFIX   = StructuredSuggestQueryEnhancer.class.getName();
    
    private String propertyPrefix;
    
    private IModelFacadeRead modelFacade;
    
    /**
        * IModelFacade.
        * 
        * @return modelFacade model facade instance
        **********************************************************************************************************************/
      public IModelFacadeRead getModelFacade() {
          return modelFacade;
      }
      
      
      /**
       * Install model facade.
       * 
       * @param modelFacade model facade with read only access
       **********************************************************************************************************************/
      public void setModelFacade(IModelFacadeRead modelFacade) {
          this.modelFacade = modelFacade;
      }
      
      /**
       * The IConfigurationServiceProvider-instance.
       * 
       * @return configuration the configuration of the model facade
       **********************************************************************************************************************/
      public IConfigurationServiceProvider getConfiguration() {
          return modelFacade.getConfiguration();
      }
    
    @Override
    public void enhance( SHIQuery query ) {
        /**
         * As we're in suggest mode, no array of documents are needed. Just the facetting.
         */
        query.setRows( 0 );
        /**
         * We want to have no empty fields.
         */
        SHIFilterQuery fq = new SHIFilterQuery( "isSrcEmpty" , "false" );
        SHIFilterQueryContainer fqc = new SHIFilterQueryContainer( fq , SHIQueryType.QueryOperator.AND );
        query.addFq( fqc );
        
        query.addParam( "facet" , "true" );
        List<String> fieldList = new ArrayList<String>();
        // The array goes straight into Arrays.asList, so the configuration must supply an array
        // for this key. An empty array leaves only the search field in the facet list.
        String[] fields = getConfiguration().getStringArray( getPropertyPrefix() + PROPERTY_FIELDS );
        // Falls back to as_search when no search field is configured. This field is always first
        // in the facet list and is also the field queried below.
        String searchField = getConfiguration().getString( getPropertyPrefix() + PROPERTY_SEARCH_FIELD , "as_search" );
        fieldList.add( searchField );
        fieldList.addAll( Arrays.asList( fields ) );
        query.setFacetFields( fieldList );
        /*
         * Now let's see if there is any search value for the query.
         */
        String search = getModelFacade().getParam( "search" );
        // A blank search string is treated like none, leaving the query and the facet fields
        // without a prefix restriction.
        if( ! StringUtil.isNullOrEmpty( search , true ) ) {
            // The lowercased input serves both the escaped query and the facet prefix. With the
            // default field, "Foo Bar" gives q as_search:foo\ bar* and f.as_search.facet.prefix
            // "foo bar"; the prefix is not escaped.
            search = search.toLowerCase();
            query.setQ( searchField + ":" + ClientUtils.escapeQueryChars( search ) + "*" );
            query.addParam( "f." + searchField + ".facet.prefix" , search );
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName( String name ) {
        this.name = name;
    }
    
    public String getPropertyPrefix() {
        // A blank prefix falls back to the class name and is stored, so later calls return the
        // same value until setPropertyPrefix changes it.
        if( StringUtil.isNullOrEmpty( propertyPrefix , true ) ) {
            propertyPrefix = PROPERTY_PREFIX; 
        }
        return propertyPrefix;
    }
        
    public void setPropertyPrefix( String propertyPrefix ) {
        this.propertyPrefix = propertyPrefix;
    }
}
