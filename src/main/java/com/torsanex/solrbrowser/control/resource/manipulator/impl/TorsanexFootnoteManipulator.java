/*
 * Replaces each footnote element with nested spans that show the footnote's id, or * when it has
 * none, and carry its escaped body in a data-footnote attribute. The start tag switches the
 * manipulator to collecting so the body is gathered instead of written. The end tag takes the
 * collected text and switches back to writing.
 */
package com.torsanex.solrbrowser.control.resource.manipulator.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.resource.manipulator.ATagManipulator;
import com.seldetia.solrbrowser.control.resource.manipulator.ILegacyResourceManipulator;
import com.seldetia.solrbrowser.control.resource.manipulator.helper.TagData;
import com.seldetia.solrbrowser.util.impl.StringUtil;

/**
 * The TorsanexFootnoteManipulator replaces footnote tags with a styled span
 * including the footnote as data attribute.
 *
 */
public class TorsanexFootnoteManipulator extends ATagManipulator implements ILegacyResourceManipulator {
	
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(TorsanexFootnoteManipulator.class);
	
	/**
	 * Both values are kept from the start tag for use at the end tag, so a nested footnote start
	 * would overwrite them.
	 */
	private String footnoteId = "";
	private String footnoteTitle = "";
	
	@Override
	protected void init() {
		super.init();
		setTagNames(new String[] {"footnote"});
		setWriteMode(WriteMode.WRITE);
	}
	
	protected String handleTag(TagData tagData) {
		boolean isStartTag = tagData.isStartTag();
		if (isStartTag) {
			setWriteMode(WriteMode.COLLECT);
			String footnoteId = tagData.getAttributeValue("id");
			this.footnoteId = StringUtil.isNullOrEmpty(footnoteId) ? "" : footnoteId;
			footnoteTitle = StringUtil.isNullOrEmpty(footnoteId) ? "*" : footnoteId;
			return "";
		} 		
		String footnote = getCollected(true);
		// Escapes markup so the body fits inside the double-quoted attribute, for example <b>x</b>
		// becomes &lt;b&gt;x&lt;/b&gt;.
		footnote = footnote.replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
		footnote = "<span class=\"footnote\" id=\"" + footnoteId + "\"><span class=\"fnid\">" + footnoteTitle 
				+ "</span><span class=\"fn\" data-footnote=\"" + footnote + "\"></span></span>";
				
		setWriteMode(WriteMode.WRITE);

		return footnote;
	}
}
