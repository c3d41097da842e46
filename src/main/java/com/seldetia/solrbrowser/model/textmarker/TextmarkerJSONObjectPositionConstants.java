/*
 * Fixed slot indexes for the JSON array that stores one marking, shared by TextmarkerInfo when it
 * writes and reads that array.
 */
package com.seldetia.solrbrowser.model.textmarker;

/**
 * 
 * Constants for the positions in a JSON array for a marking.
 * 
 */
public final class TextmarkerJSONObjectPositionConstants {
	
	   /**
	    * Has to stay one more than the highest index, 13. createJSONArray fills this many slots
	    * before it sets values by index, so an index at or above it would not exist.
	    */
	   public static final int ARRAY_LENGTH = 14;
	   public static final int WRAPPER = 0;
	   public static final int MARKED_TEXT = 1;
	   public static final int PATH = 2;
	   public static final int OFFSET = 3;
	   public static final int LENGTH = 4;
	   public static final int PARA_TITLE_END = 5;
	   public static final int PREV_CHARS = 6;
	   public static final int NEXT_CHARS = 7;
	   public static final int DESCRIPTION = 8;
	   public static final int STYLE = 9;
	   public static final int DATA_HIGHLIGHTS_ID = 10;
	   public static final int MARKING_RESTORE_STATE = 11;
	   public static final int PREV_CHARS_EXTENDED = 12;
	   public static final int NEXT_CHARS_EXTENDED = 13;
	   
	   // Prevents Instantiation
	   private TextmarkerJSONObjectPositionConstants() {
		   //not called
	   }
}
