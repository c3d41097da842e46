package com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.matcher;

/**
 * Where a word may extend a search term for the truncation matcher: RIGHT allows a suffix
 * ("dir*"), LEFT a prefix ("*director"), FULL both.
 */
public enum TruncationMode {
	RIGHT,
	LEFT,
	/**
	 * FULL stands for a term like "*rect*", with text allowed on both sides.
	 */
	FULL
}
