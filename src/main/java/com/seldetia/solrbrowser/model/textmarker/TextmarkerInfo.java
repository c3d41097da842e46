/*
 * Holds one text marking: the marked text and its position, its surrounding characters, style and
 * description, plus the identity of the document and the user who made it.
 * createTextmarkerInfoObject builds a marking from a positional JSON array and fills the document
 * fields from a TextmarkerDocument, the user from a User and the marker version from
 * configuration. createJSONArray writes the marking-specific values back into an array of the same
 * layout. Both follow the indexes in TextmarkerJSONObjectPositionConstants, so values written by
 * one are read back at the same positions by the other.
 */
package com.seldetia.solrbrowser.model.textmarker;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONArray;

/********************************************
 * class for a marked piece of information
 ********************************************/
public class TextmarkerInfo implements Comparable <TextmarkerInfo> {

	private String markedText;
	/**
	 * Neither factory method sets or writes this field.
	 */
	private String completeMarkedText;
	private String description;
	private String style;
	private String prevChars;
	private String nextChars;
	private String prevCharsExtended;
	private String nextCharsExtended;
	private String alias;
	private String docTitle;
	private String docId;
	private String docAnchor;
	private String docFileName;
	private int docVersion;
	private String userName;
	private String colName;
	/**
	 * Raw text of the JSON array the marking was created from, kept beside the parsed fields.
	 */
	private String markerInfo;
	private Date insertedDate;
	private Date modifyDate;
	/**
	 * The configured "textmarker.version" at creation time, not a value from the array.
	 */
	private int markerVersion;
	private String dataHighlightsID;
	/**
	 * Parsed from the array with 0 passed to StringUtil.toInt as the fallback.
	 */
	private int markingRestoreState;
	/**
	 * String sort key used by compareTo; the same rules apply as for TextmarkerDocument's counter.
	 */
	private String itemcounter;
	private String wrapper;
	private String path;
	/**
	 * Offset and length are read as strings and converted with StringUtil.toInt, with 0 passed as
	 * the fallback.
	 */
	private int offset;
	private int length;
	private String paraTitleEnd;
	
	/**
	 * Free-form extra data. It starts as an empty map, and createJSONArray does not write it.
	 */
	private Map<String, Object> customData = new HashMap<String, Object>();
	
	/**
	 * Orders markings lexicographically by item counter, so "10" comes before "9". A null counter
	 * on this object throws NullPointerException.
	 */
	@Override
	public int compareTo(TextmarkerInfo info) {
		return this.itemcounter.compareTo(info.getItemcounter());
	}

	public String getMarkedText() {
		return markedText;
	}

	public void setMarkedText(String markedText) {
		this.markedText = markedText;
	}

	public String getCompleteMarkedText() {
		return completeMarkedText;
	}

	public void setCompleteMarkedText(String completeMarkedText) {
		this.completeMarkedText = completeMarkedText;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getPrevChars() {
		return prevChars;
	}

	public void setPrevChars(String prevChars) {
		this.prevChars = prevChars;
	}

	public String getNextChars() {
		return nextChars;
	}

	public void setNextChars(String nextChars) {
		this.nextChars = nextChars;
	}

	public String getPrevCharsExtended() {
		return prevCharsExtended;
	}

	public void setPrevCharsExtended(String prevCharsExtended) {
		this.prevCharsExtended = prevCharsExtended;
	}

	public String getNextCharsExtended() {
		return nextCharsExtended;
	}

	public void setNextCharsExtended(String nextCharsExtended) {
		this.nextCharsExtended = nextCharsExtended;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public String getDocAnchor() {
		return docAnchor;
	}

	public void setDocAnchor(String docAnchor) {
		this.docAnchor = docAnchor;

	}

	public String getDocFileName() {
		return docFileName;
	}

	public void setDocFileName(String docFileName) {
		this.docFileName = docFileName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getColName() {
		return colName;
	}

	public void setColName(String colName) {
		this.colName = colName;
	}

	public String getMarkerInfo() {
		return markerInfo;
	}

	public void setMarkerInfo(String markerInfo) {
		this.markerInfo = markerInfo;
	}

	public Date getInsertedDate() {
		return insertedDate;
	}

	public void setInsertedDate(Date insertedDate) {
		this.insertedDate = insertedDate;
	}

	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	public String getDocTitle() {
		return docTitle;
	}

	public void setDocTitle(String docTitle) {
		this.docTitle = docTitle;
	}

	public int getDocVersion() {
		return docVersion;
	}

	public void setDocVersion(int docVersion) {
		this.docVersion = docVersion;
	}

	public int getMarkerVersion() {
		return markerVersion;
	}

	public void setMarkerVersion(int markerVersion) {
		this.markerVersion = markerVersion;
	}

	public String getDataHighlightsID() {
		return dataHighlightsID;
	}

	public void setDataHighlightsID(String dataHighlightsID) {
		this.dataHighlightsID = dataHighlightsID;
	}

	public int getMarkingRestoreState() {
		return markingRestoreState;
	}

	public void setMarkingRestoreState(int markingRestoreState) {
		this.markingRestoreState = markingRestoreState;
	}

	public String getItemcounter() {
		return itemcounter;
	}

	public void setItemcounter(String itemcounter) {
		this.itemcounter = itemcounter;
	}

	public String getWrapper() {
		return wrapper;
	}

	public void setWrapper(String wrapper) {
		this.wrapper = wrapper;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public String getParaTitleEnd() {
		return paraTitleEnd;
	}

	public void setParaTitleEnd(String paraTitleEnd) {
		this.paraTitleEnd = paraTitleEnd;
	}
	
	/**
	 * Reads each marking field from its fixed index in the array, so the array has to follow the
	 * layout in TextmarkerJSONObjectPositionConstants. Document identity comes from the document,
	 * userName from the user id, and markerVersion from configuration. itemcounter, the dates,
	 * completeMarkedText and customData stay unset.
	 */
	public static TextmarkerInfo createTextmarkerInfoObject(JSONArray markerInfoArray, User user, TextmarkerDocument document, IConfigurationServiceProvider config) {

		TextmarkerInfo marking = new TextmarkerInfo();
		marking.setWrapper(markerInfoArray.getString(TextmarkerJSONObjectPositionConstants.WRAPPER));
		marking.setMarkedText(markerInfoArray.getString(TextmarkerJSONObjectPositionConstants.MARKED_TEXT));
		marking.setPath(markerInfoArray.getString(TextmarkerJSONObjectPositionConstants.PATH));
		// getString also works when the array holds a number here: a stored 42 reads back as "42"
		// and then becomes 42.
		marking.setOffset(StringUtil.toInt(markerInfoArray.getString(TextmarkerJSONObjectPositionConstants.OFFSET), 0));
		marking.setLength(StringUtil.toInt(markerInfoArray.getString(TextmarkerJSONObjectPositionConstants.LENGTH), 0));
		marking.setParaTitleEnd(markerInfoArray.getString(TextmarkerJSONObjectPositionConstants.PARA_TITLE_END));
		marking.setPrevChars(markerInfoArray.getString(TextmarkerJSONObjectPositionConstants.PREV_CHARS));
		marking.setNextChars(markerInfoArray.getString(TextmarkerJSONObjectPositionConstants.NEXT_CHARS));
		marking.setDescription(markerInfoArray.getString(TextmarkerJSONObjectPositionConstants.DESCRIPTION));
		marking.setStyle(markerInfoArray.getString(TextmarkerJSONObjectPositionConstants.STYLE));
		marking.setDataHighlightsID(markerInfoArray.getString(TextmarkerJSONObjectPositionConstants.DATA_HIGHLIGHTS_ID));
		marking.setMarkingRestoreState(StringUtil.toInt(markerInfoArray.getString(TextmarkerJSONObjectPositionConstants.MARKING_RESTORE_STATE), 0));
		marking.setPrevCharsExtended(markerInfoArray.getString(TextmarkerJSONObjectPositionConstants.PREV_CHARS_EXTENDED));
		marking.setNextCharsExtended(markerInfoArray.getString(TextmarkerJSONObjectPositionConstants.NEXT_CHARS_EXTENDED));
		// Keeps the whole array as text before any other value is added.
		marking.setMarkerInfo(markerInfoArray.toString());

		// Copies the document's identity so the marking can be stored and found without the
		// TextmarkerDocument object.
		marking.setAlias(document.getAlias());
		marking.setColName(document.getColName());
		marking.setDocFileName(document.getDocFileName());
		marking.setDocId(document.getDocId());
		marking.setDocAnchor(document.getDocAnchor());
		marking.setDocVersion(document.getDocVersion());
		marking.setDocTitle(document.getDocTitle());

		// Stores the user's id, not a display name.
		marking.setUserName(user.getUserId());

		// Every marking created here is stamped with the configured version, or 0 when the key is
		// not set.
		int version = config.getInt("textmarker.version", 0);
		marking.setMarkerVersion(version);

		return marking;

    }
	
	/**
	 * Builds the 14-slot positional array for a marking, the reverse of
	 * createTextmarkerInfoObject. Only the marking's own fields are written. Document identity,
	 * user and version are rebuilt from the arguments when the array is read back.
	 */
	public static JSONArray createJSONArray(TextmarkerInfo markerInfo, User user, TextmarkerDocument document, IConfigurationServiceProvider config) {
		JSONArray jsonArray  = new JSONArray();
		// Every slot is filled first so that each later set call finds an existing position.
		for(int i=0; i < TextmarkerJSONObjectPositionConstants.ARRAY_LENGTH; i++) {
			jsonArray.add(null);
		}
		jsonArray.set(TextmarkerJSONObjectPositionConstants.WRAPPER, StringUtil.getStringInstance(markerInfo.getWrapper()));
		jsonArray.set(TextmarkerJSONObjectPositionConstants.MARKED_TEXT, StringUtil.getStringInstance(markerInfo.getMarkedText()));
		jsonArray.set(TextmarkerJSONObjectPositionConstants.PATH, StringUtil.getStringInstance(markerInfo.getPath()));
		// Offset, length and restore state are written as numbers; createTextmarkerInfoObject
		// reads them back through getString and toInt.
		jsonArray.set(TextmarkerJSONObjectPositionConstants.OFFSET,markerInfo.getOffset());
		jsonArray.set(TextmarkerJSONObjectPositionConstants.LENGTH,markerInfo.getLength());
		jsonArray.set(TextmarkerJSONObjectPositionConstants.PARA_TITLE_END, StringUtil.getStringInstance(markerInfo.getParaTitleEnd()));
		jsonArray.set(TextmarkerJSONObjectPositionConstants.PREV_CHARS, StringUtil.getStringInstance(markerInfo.getPrevChars()));
		jsonArray.set(TextmarkerJSONObjectPositionConstants.NEXT_CHARS, StringUtil.getStringInstance(markerInfo.getNextChars()));
		jsonArray.set(TextmarkerJSONObjectPositionConstants.DESCRIPTION, StringUtil.getStringInstance(markerInfo.getDescription()));
		jsonArray.set(TextmarkerJSONObjectPositionConstants.STYLE, StringUtil.getStringInstance(markerInfo.getStyle()));
		jsonArray.set(TextmarkerJSONObjectPositionConstants.DATA_HIGHLIGHTS_ID, StringUtil.getStringInstance(markerInfo.getDataHighlightsID()));
		jsonArray.set(TextmarkerJSONObjectPositionConstants.MARKING_RESTORE_STATE, markerInfo.getMarkingRestoreState());
		jsonArray.set(TextmarkerJSONObjectPositionConstants.PREV_CHARS_EXTENDED, StringUtil.getStringInstance(markerInfo.getPrevCharsExtended()));
		jsonArray.set(TextmarkerJSONObjectPositionConstants.NEXT_CHARS_EXTENDED, StringUtil.getStringInstance(markerInfo.getNextCharsExtended()));
		
		return jsonArray;
		
	}

	/**
	 * Returns the live map, so changes made by a caller change this marking.
	 */
	public Map<String, Object> getCustomData() {
		return customData;
	}

	public void setCustomData(Map<String, Object> customData) {
		this.customData = customData;
	}
	
}
