/*
 * Node type names for the tree; derived names append to a base name, giving "mount*", "editfolder"
 * and "editfavorite".
 */
package com.seldetia.solrbrowser.dataaccess;

public class TreeDefaults {
    public static String MOUNT_TYPE = "mount";
    public static String MOUNT_TYPES = MOUNT_TYPE + "*";  
    public static String EDIT_TYPE = "edit";  
    public static String EDIT_FOLDER_TYPE = EDIT_TYPE + "folder";
	public static String EDIT_FAVORITE_TYPE = EDIT_TYPE + "favorite";
}
