package com.seldetia.solrbrowser.dataaccess.edit;

import com.seldetia.solrbrowser.util.impl.SHICDPUtil;

import java.util.List;

/**
 * Value object representing ONLY change caused by an edit or FTPS operation as it 
 * might related to any one of the collection data model object.
 * 
 *
 */
public class NodeItem {

	//The existing alias chain
	private String aliasChain;
	//What the new alias chain will be 
	private String newAliasChain;
	
	//What the item count will be 
	private String newItemCounter;
	
	//The source/original items alias hierarchy
	private List<String> src;

	
	/**
	 * All arguments are stored as given; src is not copied.
	 */
	public NodeItem(String aliasChain, String newAliasChain, String newItemCounter, List<String> src){
		this.aliasChain = aliasChain;
		this.newAliasChain = newAliasChain;
		this.newItemCounter = newItemCounter;
		this.src = src;
	}

	/**
	 * Get the old alias chain of this item - what it was before the change
	 * 
	 * @return
	 */
	public String getAliasChain() {
		return aliasChain;
	}

	/**
	 * The (new) alias chain calculation if this item was/is included into another parent node
	 * @return
	 */
	public String getNewAliasChain() {
		return newAliasChain;
	}
		
	/**
	 * What the item count will be
	 * @return
	 */
	public String getNewItemCounter() {
		return newItemCounter;
	}
	
	/**
	 * Get the source of this change (item 1 or 2 in an ordering)
	 * @return
	 */
	public List<String> getSrc() {
		return this.src;
	}
	
	public String getAlias() {
		// The alias is derived from the old alias chain, not the new one.
		return SHICDPUtil.getAliasFromAliasChain(getAliasChain());
	}

	/**
	 * Pretty print
	 */
	@Override
	public String toString() {
		return getAlias() + ":> aliasChain=" + aliasChain + ", newAliasChain=" + newAliasChain + ", newItemCounter="+ newItemCounter + "]";
	}
}
