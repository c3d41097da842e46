package com.seldetia.solrbrowser.model.tree;

import java.io.Serializable;
import java.util.Map;

/**
 * Interface for a Tree Node.
 * 
 */
public interface ITreeNodeData extends Serializable {

	/** @return the alias chain of this node */
	String getAliasChain();

	/** @return the alias taken from the alias chain */
	String getAlias();

	/** @return the level of this node */
	int getLevel();

	/** @return the code of this node */
	String getCode();

	/** @return the imgo value of this node */
	String getImgo();

	/** @return the imgc value of this node */
	String getImgc();

	/** @return a special item counter string for navigator items */
	String getItemCounter();

	/** @return the raw cargo value */
	String getCargo();

	/** @return the title of this node */
	String getTitle();

	/** @return the document id of this node */
	String getDocID();

	/** @return the anchor of this node */
	String getAnchor();

	/** @return the type of this node */
	String getType();

	/** @return the seo url of this node */
	String getSeoUrl();

	/**
	 * @return whether this node has children; may be resolved lazily if no
	 *         value has been set
	 */
	boolean hasChildren();

	/**
	 * @return default of -1 (Total Child Count not yet resolved)
	 */
	default int getTotalChildCount(){
		// Callers treat -1 as "not yet resolved"; any real count is zero or more.
		return -1;
	}

	/** @return whether this node is a demo node */
	boolean isDemo();

	/** @return Index of current item facets component */
	int getDocIndex();
	
	/** @return the user of this node */
	String getUser();
	
	/** @return the company of this node */
	String getCompany();
	
	/**
	 * @return the parent's alias chain, by default the own alias chain
	 *         without its last part
	 */
	String getParentAliasChain();

	/**
	 * @param maxLength
	 *            max constant length assuming ellipsis will be added to
	 *            unescaped value
	 * @return title with escaped html; if the unescaped title is longer than
	 *         maxLength, its first maxLength characters followed by "...",
	 *         escaped again
	 */
	String getTitleForBreadCrumb(int maxLength);

	/** @return fq=level<level>:<alias> */
	String getLevelFilter();

	/**
	 * @return the flag so that the current level can be excluded from output
	 *         later
	 */
	int getHideLevel();

	/**
	 * @param hideLevel
	 *            the flag so that the current level can be excluded from
	 *            output later
	 */
	void setHideLevel(int hideLevel);
	
	/**
	 * These three edit flags are held outside the data map, so getData() does not carry them.
	 */
	boolean isEdit();
	boolean isEditFolder();
	boolean isEditFavorite();

	/**
	 * @return value of the first cargo element named "tooltip"
	 */
	String getTooltip();

	/**
	 * @return value of the first cargo element named "tooltip" or default
	 *         given param
	 */
	String getTooltip(String orElse);
	
	/**
	 * Returns the raw stored string for any key, or null when the key is absent.
	 */
	String getField(String key);
	
	/**
	 * Exposes the backing map itself, so writes through it change the node directly.
	 */
	Map<String,String> getData();
}
