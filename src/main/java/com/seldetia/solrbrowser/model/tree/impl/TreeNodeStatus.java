package com.seldetia.solrbrowser.model.tree.impl;

import com.seldetia.solrbrowser.model.tree.ITreeNodeStatus;

/**
 * @see ITreeNodeStatus
 * 
 */
public class TreeNodeStatus implements ITreeNodeStatus {
	private boolean expanded;
	private CheckedState checkedState;
	/**
	 * These defaults apply to both constructors. The two-argument constructor may still set
	 * checkedState to null.
	 */
	private long searchHitCount = 0;
	private boolean isFirst=false;
	private boolean isLast=false;

	public TreeNodeStatus() {
		this.expanded = false;
		this.checkedState = CheckedState.UNCHECKED;
	}

	/** @param expanded
	 *            JS Tree Node Status
	 * @param checked
	 *            initial checked state */
	public TreeNodeStatus(boolean expanded, CheckedState checked) {
		super();
		this.expanded = expanded;
		this.checkedState = checked;
	}

	/** @return the checked state, UNCHECKED if none is set */
	public CheckedState getCheckedState() {
		// A null state, whether from the constructor or from setCheckedState(null), is replaced on
		// read, so callers always see a non-null value.
		if (this.checkedState == null) {
			this.checkedState = CheckedState.UNCHECKED;
		}
		return this.checkedState;
	}

	/**
	 * @param checkedValues
	 *            the checked state to set
	 */
	public void setCheckedState(CheckedState checkedValues) {
		this.checkedState = checkedValues;
	}

	/** @return expanded state from javascript */
	public boolean isExpanded() {
		return this.expanded;
	}

	/** @param expanded set javascript expanded state */
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	/** @return if the CheckedState of this status is "CHECKED" */
	@Deprecated
	public boolean isChecked() {
		// This goes through the getter so a null state counts as UNCHECKED rather than failing.
		return this.getCheckedState() == CheckedState.CHECKED;
	}

	/**
	 * @param checked
	 *            if true set CHECKED, false set UNCHECKED
	 */
	@Deprecated
	public void setChecked(final boolean checked) {

		if (checked) {
			this.setCheckedState(CheckedState.CHECKED);
		} else {
			// Clearing the check always gives UNCHECKED, even if the node was PARTIALCHECKED
			// before.
			this.setCheckedState(CheckedState.UNCHECKED);
		}
	}

	/**
	 * @return if the the CheckedState of this status is "PARTIALCHECKED"
	 */
	@Deprecated
	public boolean isPartialSelected() {

		return this.getCheckedState() == CheckedState.PARTIALCHECKED;
	}

	/**
	 * @param partialSelected
	 *            if true set PARTIALCHECKED, false set UNCHECKED
	 * 
	 */

	@Deprecated
	public void setPartialSelected(final boolean partialSelected) {
		if (partialSelected) {
			this.setCheckedState(CheckedState.PARTIALCHECKED);
		} else {
			// Clearing the partial flag also drops CHECKED to UNCHECKED, not only PARTIALCHECKED.
			this.setCheckedState(CheckedState.UNCHECKED);
		}
	}

	public long getSearchHitCount() {
	    return searchHitCount;
	}

	public void setSearchHitCount(long searchHitCount) {
	    this.searchHitCount = searchHitCount;
	}

	public boolean getIsFirst() {
	    return isFirst;
	}

	public boolean getIsLast() {
	    return isLast;
	}
	/**
	 * @param isFirst whether this is the first index-group
	 */
	public void setIsFirst(boolean isFirst) {
	    this.isFirst = isFirst;
	}
	/**
	 * @param isLast whether this is the last index-group
	 */
	public void setIsLast(boolean isLast) {
	    this.isLast = isLast;
	}
}
