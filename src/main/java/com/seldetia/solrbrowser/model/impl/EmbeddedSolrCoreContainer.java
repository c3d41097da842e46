/*
 * Static registry shared by every EmbeddedSolrConfiguration: it records which Solr home paths are
 * loaded and maps each home path to its CoreContainer.
 */
package com.seldetia.solrbrowser.model.impl;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.solr.core.CoreContainer;

public class EmbeddedSolrCoreContainer {
	/**
	 * A plain list searched linearly by containsCore; EmbeddedSolrConfiguration.init calls addCore
	 * only while holding this class's lock.
	 */
	private static List<String> coresAlreadyLoaded = new LinkedList<>();
    private static Map<String, CoreContainer> multiCoreContainer = new ConcurrentHashMap<>();
    
    public static void addCore(String core) {
    	coresAlreadyLoaded.add(core);
    }
    
    public static boolean containsCore(String core) {
    	return coresAlreadyLoaded.contains(core);
    }
    
    public static void putContainer(String key, CoreContainer value) {
    	multiCoreContainer.put(key, value);
    }
    
    public static CoreContainer getCoreContainer(String key) {
    	return multiCoreContainer.get(key);
    }
}
