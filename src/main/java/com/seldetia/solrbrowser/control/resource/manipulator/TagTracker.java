package com.seldetia.solrbrowser.control.resource.manipulator;

import com.seldetia.solrbrowser.control.resource.manipulator.helper.StreamReadResult;

/**
 * Counts tag starts and tag ends of the tracked readResults.
 * After tracking a readResult, it can be queried whether there are any unclosed tags or not.
 */
public class TagTracker {
	private int startTagCount = 0;
	private int endTagCount = 0;
	
	/**
	 * Starting counts let tracking continue from an earlier state.
	 */
	public TagTracker(int initialStartTags, int initialCloseTags) {
		this.startTagCount = initialStartTags;
		this.endTagCount = initialCloseTags;
	}
	
	public void track(StreamReadResult readResult) {
		// The two checks are independent, so one result can count as both a start and an end.
		if (readResult.isTagStart()) {
			startTagCount++;
		}
		if (readResult.isTagEnd()) {
			endTagCount++;
		}
	}
	
	/**
	 * Compares totals only; order and nesting of tags are not checked.
	 */
	public boolean isAnyTagUnclosed() {
		return startTagCount != endTagCount;
	}
	
}
