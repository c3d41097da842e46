package com.seldetia.solrbrowser.control;

import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;
import com.seldetia.solrbrowser.model.IModelFacadeWrite;
import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.model.intelligentsearch.IntelligentSearchResponse;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;

import org.apache.solr.client.solrj.SolrClient;

/**
 * The Class ServerController.
 * 
 */
public class ServerController extends Controller {


    /**
     * Stays null until setServerModelFacade is called, and every method here dereferences it, so
     * any call before that throws a NullPointerException.
     */
    private IModelFacadeWrite serverModelFacade;


    /**
     * Gets the solr server.
     * 
     * @return the solr server
     */
    @Deprecated
    public SolrClient getSolrServer() {
        return serverModelFacade.getSolrServer();
    }


    /**
     * Gets the solr server for the given core type
     * 
     * @param coreType The core type
     * 
     * @return the solr server
     */
    @Deprecated
    public SolrClient getSolrServer(DataAccessTypes coreType) {
        return serverModelFacade.getSolrServer(coreType);
    }


    /**
     * Sets the current response.
     * 
     * @param query the query the response belongs to
     * @param response the new current response
     */
    public void setCurrentResponse(SHIQuery query, SHIQueryResults response) {
        serverModelFacade.setCurrentResponse(query, response);
    }

    /**
     * Unlike setCurrentResponse, no query is passed, so the facade gets the intelligent search
     * response without the query it belongs to.
     */
    public void setCurrentIntelligentSearchResponse(IntelligentSearchResponse response) {
        serverModelFacade.setCurrentIntelligentSearchResponse(response);
    }

    /**
     * Sets the server model facade.
     * 
     * @param modelFacade the new server model facade
     */
    public void setServerModelFacade(ModelFacade modelFacade) {
        // Takes the concrete ModelFacade but keeps it only through the write interface.
        serverModelFacade = modelFacade;
    }


    /**
     * Sets a parameter in the parameter model.
     * 
     * @param key --> parameter name
     * @param value --> parameter values
     */
    @Deprecated
    public void setParam(String key, String value) {
        serverModelFacade.getParamModel().setParameter(key, value);
    }

}
