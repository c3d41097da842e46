/*
 * Replaces the WERK placeholder on nodes of type "editfavorite" with the title of a node reached
 * in two hops. The node's docid attribute names a referenced node, and that node's level1
 * attribute names the node whose title is returned. Each hop resolves an id through a node cache
 * shared under one key and falls back to the tree controller. The controller and the attribute
 * provider must be injected before handlePlaceholder is called; any other placeholder or node type
 * yields null.
 */
package com.seldetia.solrbrowser.control.tree.template.placeholderHandler.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurable;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.cache.impl.SHICacheManager;
import com.seldetia.solrbrowser.control.tree.impl.TreeDataController;
import com.seldetia.solrbrowser.control.tree.template.ATreePlaceholderHandler;
import com.seldetia.solrbrowser.control.tree.template.IAttributeProvider;
import com.seldetia.solrbrowser.model.tree.IStatefulTreeNode;

import java.util.Map;

public class TreeWerkPlaceholderHandler extends ATreePlaceholderHandler implements IConfigurable {

	/**
	 * Key under which SHICacheManager hands out this handler's id-to-node cache; every lookup in
	 * resolveReferencedNode goes through the same cache.
	 */
	private static final String cacheKey = "getNode";
	
	private final static ISHILogger LOGGER = ShiLoggerFactory.getLogger(TreeWerkPlaceholderHandler.class);
	/**
	 * Nanoseconds taken by the most recent getWerk call that reached the end; the early return for
	 * an unresolved docid leaves it unchanged.
	 */
	public long time;
	private static final String werk = "WERK";
	private TreeDataController controller;
	private IAttributeProvider<IStatefulTreeNode> attributeProvider;
	private IConfigurationServiceProvider configuration;
	
	@Override
	public String handlePlaceholder(String placeholder, IStatefulTreeNode node) {
		// The placeholder name is compared ignoring case but the node type is compared exactly, so
		// "werk" on an "editfavorite" node matches while "EditFavorite" does not; node data is
		// only read once the name has matched.
		if (werk.equalsIgnoreCase(placeholder) && node.getData().getType().equals("editfavorite")) {
			return this.getWerk(node);
		}else{
			return null;
		}
	}

	public String getWerk(IStatefulTreeNode node) {

		LOGGER.startTimeMeasure();
		
		String result = "";
		
		String nodeId = this.getAttributeFromNode("docid", node);				
		// First hop: if no node exists for the docid, a fixed message text is returned in place of
		// a title.
		IStatefulTreeNode resultNode = resolveReferencedNode(nodeId);
		if (resultNode==null){
			return "Kein Werk-Placeholder f\u00fcr Node vorhanden";
		}
		
		// Second hop: the referenced node's level1 attribute names the node whose title becomes
		// the result.
		String level1 = this.getAttributeFromNode("level1", resultNode);
		resultNode = resolveReferencedNode(level1);
		result = this.getAttributeFromNode("title", resultNode);
		
		time = LOGGER.stopTimeMeasure();
		LOGGER.info("Werk-Placeholder took: " +time+" nano-seconds!");
		
		return result;
	}
	
	private String getAttributeFromNode(String key, IStatefulTreeNode node){
		return this.attributeProvider.getAttributeValue(key, node);
	}
	
	/**
	 * Cache-first lookup: a hit skips the controller, and only non-null nodes are stored, so an
	 * unknown id goes to the controller again on every call.
	 */
	private IStatefulTreeNode resolveReferencedNode(String nodeId) {
		
		Map<String, IStatefulTreeNode> cache = SHICacheManager.getCache(this, cacheKey);		
				
    	IStatefulTreeNode node = null; 
    	if(cache.containsKey(nodeId)){
    		node = cache.get(nodeId);
    	}else{
    		node = this.controller.getNode(nodeId, true);
    		if (  node != null ) {
    			cache.put(nodeId, node);
    		}
    	}
    	return node;
	}
	
	public TreeDataController getController() {
		return controller;
	}
	
	public void setController(TreeDataController controller) {
		this.controller = controller;
	}

	public IAttributeProvider<IStatefulTreeNode> getAttributeProvider() {
		return attributeProvider;
	}

	@Override
	public void setAttributeProvider(
			IAttributeProvider<IStatefulTreeNode> attributeProvider) {
		this.attributeProvider = attributeProvider;
	}

	@Override
	public IConfigurationServiceProvider getConfiguration() {
		return this.configuration;
	}
	
	public void setConfiguration(IConfigurationServiceProvider config){
		this.configuration = config;
	}

}
