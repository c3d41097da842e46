package com.seldetia.solrbrowser.dataaccess.edit;

/**
 * <b>TreeMoveActions</b>
 * <p>
 * Contains legal tree move actions
 * <p>
 */
public enum TreeMoveActions 
{
	/**
	 * Move the specified node UP by 1 index
	 */
	UP,
	
	/**
	 * Move the specified node DOWN by 1 index
	 */
	DOWN,
	
	/**
	 * Move the specified nodes from their current position to the
	 * specified destination folder
	 */
	MOVE_TO_FOLDER
	
	
}
