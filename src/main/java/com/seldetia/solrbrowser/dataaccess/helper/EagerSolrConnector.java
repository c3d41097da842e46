/*
 * Checks at construction that one or several Solr cores answer a ping, blocking the constructor
 * until the checks finish and ending the JVM with exit code 1 on any failure. Each ping runs
 * asynchronously on CompletableFuture's default executor, and clients come from SolrFactory with
 * the facade given to the constructor.
 */
package com.seldetia.solrbrowser.dataaccess.helper;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.factory.SolrFactory;
import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.util.concurrent.CompletableFutureUtil;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.apache.solr.client.solrj.SolrClient;

public class EagerSolrConnector {
    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(EagerSolrConnector.class);
    private final ModelFacade modelFacade;
    
    public EagerSolrConnector(final ModelFacade modelFacade, final DataAccessTypes coreType){
        this.modelFacade = modelFacade;
        try {
        	// get() blocks until the ping completes; a failure inside the task already calls
        	// exitApp on the worker thread.
        	connctToCore(coreType).get();
        }catch (final Exception e) {
			exitApp(e);
		}
    }
    
    public EagerSolrConnector(final ModelFacade modelFacade, final List<DataAccessTypes> coreTypes){
        this.modelFacade = modelFacade;
        try {
        	coreTypes.stream().map(this::connctToCore).collect(CompletableFutureUtil.collectResult()).get();
        }catch (final Exception e) {
			exitApp(e);
		}
    }
    
    public SolrClient getSolrServer(final DataAccessTypes coreType){
        // Asks SolrFactory on every call; this class keeps no client of its own.
        return SolrFactory.getSolrServer(modelFacade, coreType);
    }
    
    private CompletableFuture<Void> connctToCore(final DataAccessTypes coreType){
		return CompletableFuture.runAsync(() -> {
			try {
				getSolrServer(coreType).ping();
			}catch (final Exception e) {
				exitApp(e);
			}
		});
    }
    
    private void exitApp(Exception e) {
    	LOGGER.error("Failed connecting and pinging to solr, shutting down...", e);
		System.exit(1);
    }
}
