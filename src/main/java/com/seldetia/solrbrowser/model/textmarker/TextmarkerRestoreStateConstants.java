package com.seldetia.solrbrowser.model.textmarker;

/**
 * 
 * Constants for the marker.restoreState for the state of the marking restore.
 * 
 */
public final class TextmarkerRestoreStateConstants {

	/**
	 * Values start at 1, so a restore state of 0 from parsing stands for none of these states.
	 */
	public static final int OK = 1;
	public static final int RESTORED = 2;
	public static final int WARNING = 3;
	public static final int ERROR = 4;


	// Prevents Instantiation
	private TextmarkerRestoreStateConstants() {
		// not called
	}
}
