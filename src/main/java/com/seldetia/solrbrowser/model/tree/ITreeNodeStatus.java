package com.seldetia.solrbrowser.model.tree;

/**
 * Interface for a javascript tree node status to decouple tree structure from
 * state.
 * 
 */
public interface ITreeNodeStatus {

	/** the checkstatus of the corresponding node in the jsTree */
	static enum CheckedState {
		/**
		 * PARTIALCHECKED marks a node whose subtree is only partly checked; the deprecated boolean
		 * setters can only reach it through setPartialSelected(true).
		 */
		CHECKED, UNCHECKED, PARTIALCHECKED;
	}

	/** @return the checked state */
	CheckedState getCheckedState();

	/**
	 * @param checkedValues
	 *            the checked state to set
	 */
	void setCheckedState(CheckedState checkedValues);

	/** @return expanded state from javascript */
	boolean isExpanded();

	/** @param expanded set javascript expanded state */
	void setExpanded(boolean expanded);

	/** @return if the CheckedState of this status is "CHECKED" */
	@Deprecated
	boolean isChecked();

	/**
	 * @param checked
	 *            if true set CHECKED, false set UNCHECKED
	 */
	@Deprecated
	void setChecked(boolean checked);

	/**
	 * @return if the the CheckedState of this status is "PARTIALCHECKED"
	 */
	@Deprecated
	boolean isPartialSelected();

	/**
	 * @param partialSelected
	 *            if true set PARTIALCHECKED, false set UNCHECKED
	 * 
	 */
	@Deprecated
	void setPartialSelected(boolean partialSelected);

	/** @return search hit count read from resolved query */
	long getSearchHitCount();

	/** @param searchHitCount set search hit count read from resolved query */
	void setSearchHitCount(long searchHitCount);

	/**
	 * @return whether this is the first index-group
	 */
	boolean getIsFirst();

	/**
	 * @param isFirst whether this is the first index-group
	 */
	void setIsFirst(boolean isFirst);
	

	/**
	 * @return whether this is the last index-group
	 */
	boolean getIsLast();

	/**
	 * @param isLast whether this is the last index-group
	 */
	void setIsLast(boolean isLast);

}
