/*
 * Rewrites the head and body tags of a document so that it loads the listed scripts and
 * stylesheets and wraps its content in a container element. init registers the two tag names and
 * sets isActive, and handleTag sends each matched tag to the head or body handler. When the
 * resource is requested as body only, both handlers return tags unchanged.
 */
package com.torsanex.solrbrowser.control.resource.manipulator.impl;

import com.seldetia.solrbrowser.control.resource.manipulator.ATagManipulator;
import com.seldetia.solrbrowser.control.resource.manipulator.ILegacyResourceManipulator;
import com.seldetia.solrbrowser.control.resource.manipulator.helper.TagData;

/**
 * the CSSContainerManipulator manipulates the document to support the CSS environment.
 *
 */
public class TorsanexCSSContainerManipulator extends ATagManipulator implements ILegacyResourceManipulator {
	
	private boolean isActive = false;
	
	@Override
	protected void init() {
		super.init();
		setWriteMode(WriteMode.WRITE);
		setTagNames(new String[] {"head", "body"});
		// Set once per init from the resource controller data, so both handlers make the same
		// choice for the whole document.
		isActive = !getResourceControllerData().getOnlyBody();
	}
	
	protected String handleTag(TagData tagData) {
		switch (tagData.getTagName()) {
		case "head":
			return handleHeadTag(tagData);
		case "body":
			return handleBodyTag(tagData);
		default:
			return tagData.getTagString();
		}
	}
	
	private String handleHeadTag(TagData tagData) {
		String tagString = tagData.getTagString();
		// The includes go just before the closing head tag, after anything the head already holds.
		if (isActive && tagData.isCloseTag()) {
			return 
					"<script text=\"text/javascript\" src=\"../resources/js/jquery.min.js\"></script>" + 
					"<script text=\"text/javascript\" src=\"../resources/js/jquery-ui-1.12.0.js\"></script>" + 
					"<script text=\"text/javascript\" src=\"../resources/js/linkhandler.js\"></script>" + 
					"<script text=\"text/javascript\" src=\"../resources/js/shi_r4_config.js\"></script>" + 
					"<script text=\"text/javascript\" src=\"../resources/js/shi_r4_functions.js\"></script>" +
					"<script text=\"text/javascript\" src=\"../resources/js/kunde.js\"></script>" +
					"<script text=\"text/javascript\" src=\"../resources/js/shi_r4_overrides.js\"></script>" +
					"<link rel=\"stylesheet\" type=\"text/css\" href=\"../resources/css/style.min.css\">" +
					"<link rel=\"stylesheet\" type=\"text/css\" href=\"../resources/css/product.css\">" +
					tagString;
		}
		return tagString;
	}
	
	private String handleBodyTag(TagData tagData) {
		String tagString = tagData.getTagString();
		if (isActive && tagData.isStartTag()) {
			// An existing id is kept but prefixed: id="main" becomes id="contentContainermain".
			// Without an id, every > in the tag is replaced with id and class attributes followed
			// by >.
			if (tagString.contains("id=\"")) {
				tagString = tagString.replace("id=\"", "id=\"contentContainer");
			} else {
				return tagString.replace(">", " id=\"contentContainer\" class=\"col-12\">");
			}
		}
		return tagString;
	}
}
