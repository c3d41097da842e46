/*
 * Abstract base combining the Solr client contract with the data access contract.
 */
package com.seldetia.solrbrowser.dataaccess;

public abstract class ASolrDataAccess implements ISolrAccess , IDataAccess{
    
}
