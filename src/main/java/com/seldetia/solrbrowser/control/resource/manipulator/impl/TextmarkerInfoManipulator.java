package com.seldetia.solrbrowser.control.resource.manipulator.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.resource.manipulator.ATagManipulator;
import com.seldetia.solrbrowser.control.resource.manipulator.ITextmarkerManipulator;
import com.seldetia.solrbrowser.control.resource.manipulator.helper.TagData;
import com.seldetia.solrbrowser.control.textmarker.ITextmarkerController;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adds the stored textmarker information as data attribute to the div of the document display.
 */
public class TextmarkerInfoManipulator extends ATagManipulator implements ITextmarkerManipulator {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(TextmarkerInfoManipulator.class);

	/**
	 * Identifier for the html-content window
	 */
	private List<String> docClassId = Arrays.asList("documentDisplay");

	private final String classAttributeValueRegex = ".*class=\"([^\"]*)\".*";
	private final String idAttributeValueRegex = ".*id=\"([^\"]*)\".*";
	/**
	 * classes can contain multiple entries (space separated)
	 */
	private final Pattern classValuePattern = Pattern.compile(classAttributeValueRegex);
	private final Pattern idValuePattern = Pattern.compile(idAttributeValueRegex);
	
	/**
	 * The current controller for the textmarker functionality
	 */
	private ITextmarkerController textmarkerController;
	
	/**
	 * Gets the associated TextmarkerController
	 * 
	 * @return the current assigned textMarker controller
	 */
	@Override
	public ITextmarkerController getTextmarkerController() {
		return textmarkerController;
	}

	/**
	 * Assign the given controller
	 * 
	 * @param the controller
	 */
	@Override
	public void setTextmarkerController(ITextmarkerController textmarkerController) {
		this.textmarkerController = textmarkerController;
	}

	@Override
	protected void init() {
		super.init();
		
		// The configured list replaces the default "documentDisplay".
		docClassId = config.getListEntry(getPropertyPrefix(), PropertieEntry.CLASS_IDENTIFIER);
		// Without a textmarker controller no tags are watched and nothing is written.
		if(getTextmarkerController() != null) {
		setTagNames("div");
		setWriteMode(WriteMode.WRITE);
		} else {
			setWriteMode(WriteMode.NOWRITE);
		}
	}


	/**
	 * Get matching id or class attribute
	 * 
	 * @param tag to process
	 * @return matching group
	 */
	private String getMatch(String tag) {
		// check id first
		Matcher matcher = idValuePattern.matcher(tag);
		// The id attribute is checked first; class is used only when there is no id attribute.
		if(matcher.matches()) {
			return matcher.group(1);
		}
		// check for class
		matcher = classValuePattern.matcher(tag);
		if(matcher.matches()) {
			return matcher.group(1);
		}
		return null;
	}

	@Override
	public String handleTag(TagData tagData) {
		return handleTag(tagData.getTagString(), tagData.getTagName(), tagData.isStartTag());
	}
	
	/**
	 * Inserts the textmarker information into the start tag of the content window.
	 * 
	 * @param tag the tag string
	 * @param tagNameLC the tag name in lower case
	 * @param isStartTag true for start tags
	 * @return the tag, with textmarker information if inserted
	 */
	protected String handleTag(final String tag, final String tagNameLC, final boolean isStartTag) {
		
		if(isStartTag) {
		// check for content window
		String docId = null;
		boolean insertTextmarkerInfo = false;
		
		String cls = getMatch(tag);
		if(!StringUtil.isNullOrEmpty(cls)) {
			// A match is a substring test, so a class or id that merely contains an identifier
			// also matches.
			for( int i = 0; i < docClassId.size() && !insertTextmarkerInfo ; i++) {
				if(cls.contains(docClassId.get(i))) {
					insertTextmarkerInfo = true;
					docId = getResourceControllerData().getDocId();
					LOGGER.info("found docId: '" + docId + "'");
				}
			}
		}
		
		// load data if found content window
		if(!StringUtil.isNullOrEmpty(docId) && insertTextmarkerInfo) {
			String textMarkerInfo = getTextmarkerController().loadMarkerInfo(docId);
			if(!StringUtil.isNullOrEmpty(textMarkerInfo)) {
				int insertPos = extractInsertPos(tag);
				// With no quote, slash or ">" in the tag nothing is inserted.
				if(insertPos > 0) {
					// +" " is for remaining space after "
					String start = tag.substring(0, insertPos);
					// The info is escaped for use inside a double-quoted attribute value.
					String glue = " data-textmarker-info=\"" + StringUtil.escapeForHtmlAttribute(textMarkerInfo) + "\" ";
					String end = tag.substring(insertPos);
					return start + glue + end;
				}
			}
		}
		}
		return tag;
	}

	
// data-textmarker-info="{"127": "55,5,55,5,55,5,55,5,55,5,55,5,55,5,55,5,55,5,55,5,55,5,55,5"}" >
	private int extractInsertPos(String tag) {
		// Inserting right after the last quote places the attribute after the last attribute
		// value, e.g. <div id="x"> gives <div id="x" data-textmarker-info="..." >.
		int res = tag.lastIndexOf("\"");
		if(res < 0) {
			// for the very rare case, that there is no " like <div />
			res = tag.lastIndexOf("/");
		}else {
			res++;
		}
		
		// at last search for ">"
		if(res < 0) {
			res = tag.lastIndexOf(">");
		}
		return res;			
	}
	
}
