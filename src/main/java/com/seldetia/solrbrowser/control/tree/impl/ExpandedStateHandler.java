package com.seldetia.solrbrowser.control.tree.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.Set;

public class ExpandedStateHandler {
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// CONSTANTS
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	/** logging */
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger( ExpandedStateHandler.class);
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// ATTRIBUTES
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	/** determines if the tree should expand only one node per branch at same time */
	private boolean isSingleBranch = true;
	/** stores all expanded nodes of relative to the root node */
	private ExpandedNodesString expandedNodesString = new ExpandedNodesString();
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// METHODS
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Sets the singleBranch attribute
	 * 
	 * @param isSingleBranch value for attribute
	 */
	public void setSingleBranch( final boolean isSingleBranch) {
		// Switching into single branch mode clears everything, since several expanded branches may
		// already be stored.
		if( !this.isSingleBranch && isSingleBranch) { collapseAll(); }
		this.isSingleBranch = isSingleBranch;
	}
	
	/**
	 * Returns the singleBranch attribute
	 * 
	 * @return singleBranch attribute
	 */
	public boolean isSingleBranch() { return isSingleBranch; }
	
	/**
	 * Expand a node
	 * 
	 * @param aliasChain chain of aliases starting from root node to the node that should be expanded
	 */
	public void expandNode( final String aliasChain) {
		if( StringUtil.isNullOrEmpty( aliasChain)) { LOGGER.error( "aliasChain is empty"); return; }
		// In single branch mode only the chain being expanded stays open, so all others are
		// collapsed first.
		if( isSingleBranch) { collapseAll(); }
		expandedNodesString.insertAliasChain( aliasChain);
	}
	
	
	/**
	 * Expand nodes
	 * 
	 * @param aliasChains chains of aliases starting from root node
	 */
	public void expandNodes( final Set< String> aliasChains) {
		// Collapses once before inserting the chains, so all of the given chains remain expanded
		// even in single branch mode.
		if( isSingleBranch) { collapseAll(); }
		// Null chains are logged and skipped by insertAliasChain; a null set throws.
		for( final String aliasChain : aliasChains) { expandedNodesString.insertAliasChain( aliasChain); }
	}
	
	/**
	 * Collapse the node and its descendants
	 * 
	 * @param alias alias of the node to collapse
	 */
	public void collapseNode( final String alias) {
		if( StringUtil.isNullOrEmpty( alias)) { LOGGER.error( "empty alias"); return; }
		expandedNodesString.removeNodeAndDescendants( alias);
	}
	
	/**
	 * Collapses all nodes
	 */
	public void collapseAll() {
		expandedNodesString.clear();
	}

	/**
	 * Returns the expanded state of a tree node
	 * 
	 * @param alias alias of the node to query
	 * @return true, if the node is expanded, otherwise false
	 */
	public boolean isExpanded( final String alias) {
		// Empty aliases are rejected here, because an empty alias would be matched at any
		// delimiter.
		if( StringUtil.isNullOrEmpty( alias)) { LOGGER.error( "empty alias"); return false; }
		return expandedNodesString.containsAlias( alias);
	}
	
	/**
	 * Returns the expanded nodes string
	 * 
	 * @return expanded nodes string
	 */
	public String getExpandedNodesString() {
		return expandedNodesString.toString();
	}

	/**
	 * Sets the expanded nodes string
	 * 
	 * @param expandedNodes String with expanded nodes to set
	 */
	public void setExpandedNodesString( final String expandedNodes) {
		expandedNodesString.setString( expandedNodes);
	}

}
