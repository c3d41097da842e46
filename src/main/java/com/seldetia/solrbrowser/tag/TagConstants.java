package com.seldetia.solrbrowser.tag;

/**
 * Constants used by the tag library.
 */
public final class TagConstants {

	/**
	 * The namespace used for the tag library.
	 */
	public static final String SHI_TAG_NAMESPACE = "http://com.seldetia.solrbrowser.tag/jsf/component";

	/**
	 * Not instantiable; holds constants only.
	 */
	private TagConstants() {
	}
}
