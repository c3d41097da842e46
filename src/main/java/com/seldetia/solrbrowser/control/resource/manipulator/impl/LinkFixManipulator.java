package com.seldetia.solrbrowser.control.resource.manipulator.impl;

import com.seldetia.solrbrowser.control.resource.manipulator.ATagManipulator;
import com.seldetia.solrbrowser.control.resource.manipulator.ILegacyResourceManipulator;
import com.seldetia.solrbrowser.control.resource.manipulator.helper.TagData;

/**
 * Fixes self-closing links by adding an explicit end tag.
 * 
 */
public class LinkFixManipulator extends ATagManipulator implements ILegacyResourceManipulator {

	/**
	 * Inits the <tt>AResourceManipulator</tt>. If overwritten, it must always call the method of the super class. 
	 */
	@Override
	protected void init() {
		super.init();
		// fix all <a> tags
		setTagNames("a");
	}

	@Override
	public String handleTag(TagData tagData) {
		return handleTag(tagData.getTagString(), tagData.getTagName(), tagData.isStartTag());
	}

	protected String handleTag(final String tag, final String tagNameLC, final boolean isStartTag) {
		String link = tag;
		// if link end with />, here </a> is added after link
		// this for example changes <a href="" class="home" /> to <a href="" class="home"></a>
		if (link.endsWith("/>")) {
			// Turns <a href="x" /> into <a href="x"></a>; every "/>" in the tag is replaced.
			link = link.replace("/>", ">" + "</a>");
		}
		return link;
	}
			

}
