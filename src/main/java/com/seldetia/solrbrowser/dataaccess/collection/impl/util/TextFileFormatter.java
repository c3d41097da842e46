/*
 * Converts between single text lines and SHIListItem objects. unserialize parses a line with the
 * WatchlistLoader into a LinkItem, copies its non-empty fields into an attribute map under the
 * KeyMap names and then assigns an id. serialize writes an item back through MigratedFormatter as
 * five fields separated by @@@. The id scheme depends on whether a factory access has been set:
 * with one it is a readable type_author_docId string, and without one it is a SHA-256 hash of
 * title, alias and docId.
 */
package com.seldetia.solrbrowser.dataaccess.collection.impl.util;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.dataaccess.collection.IListItemFactoryAccess;
import com.seldetia.solrbrowser.model.collection.SHIListItem;
import com.seldetia.solrbrowser.model.link.impl.LinkItem;
import com.seldetia.solrbrowser.model.link.impl.WatchlistLoader;
import com.seldetia.solrbrowser.util.impl.HashUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * Utility Class useful for converting a LinkItem into a String and vice-versa.
 *
 */
public class TextFileFormatter {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(TextFileFormatter.class);

	/**
	 * Optional; when non-null, createUniqueId switches from hashing to the type_author_docId form.
	 */
	private IListItemFactoryAccess access;
	
	private WatchlistLoader loader = new WatchlistLoader();
	
	private ITextFormatter writer = new MigratedFormatter();

	private String seed = "@R4Formed:";

	protected void init(){
	}
	
	public SHIListItem unserialize(String line) {
		LinkItem item = this.loader.generateFromString(line);
		SHIListItem res = new SHIListItem();
		res.setAttributes(getAttrs(item));
		// Must come after setAttributes, because both id schemes read their values back from the
		// new item's attributes.
		res.setId(createUniqueId(res));
		return res;
	}
	
	/**
	 * Each field becomes a one-element array, and fields that are null or empty are left out
	 * entirely rather than stored as empty values.
	 */
	private Map<String, String[]> getAttrs(LinkItem item) {
		Map<String, String[]> map = new HashMap<>();
		putIfPresent(map, KeyMap.ALIAS, new String[]{item.getAlias()});
		putIfPresent(map, KeyMap.ANCHOR, new String[]{item.getAnchor()});
		putIfPresent(map, KeyMap.BREADCRUMB, new String[]{item.getBreadcrumb()});
		putIfPresent(map, KeyMap.ADDITIONAL_INFO, new String[]{item.getAdditionalInfo()});
		putIfPresent(map, KeyMap.ALTERNATIVE_TEXT, new String[]{item.getAlternateText()});
		putIfPresent(map, KeyMap.DOCID, new String[]{item.getDocId()});
		putIfPresent(map, KeyMap.DOC_TYPE, new String[]{item.getDocType()});
		putIfPresent(map, KeyMap.HTML_DECODED_TITLE, new String[]{item.getHtmlDecodedTitle()});
		putIfPresent(map, KeyMap.PARAMETER_NAME, new String[]{item.getParameterName()});
		putIfPresent(map, KeyMap.PARAMETER_VALUE, new String[]{item.getParameterValue()});
		putIfPresent(map, KeyMap.TITLE, new String[]{item.getTitle()});
		return map;
	}
	
	private void putIfPresent(Map<String, String[]> target, String key, String[] value){
		if(null != value && value.length > 0 && !StringUtil.isNullOrEmpty(value[0])){
			target.put(key, value);
		}
	}

	/**
	 * Creates an id for a LinkItem by hashing its alias, docId and title.
	 */
	public static String createUniqueId(LinkItem item) {
		String alias = item.getAlias();
		String docId = item.getDocId();
		String title = item.getTitle();
		// The order here is alias, docId, title, unlike the SHIListItem overload, so the two
		// overloads hash different strings for the same values; a null field is concatenated as
		// "null".
		return getHashCode(alias + docId + title);
	}

	/**
	 * Format a SHIListItem into a String
	 * 
	 * @param item
	 * @return a formatted String representation of a SHIListItem
	 */
	public String serialize(SHIListItem item) {
		return this.writer.format(item);
	}

	/**
	 * Format a LinkItem into a String
	 * 
	 * @param item
	 * @return a formatted String representation of a LinkItem
	 * @deprecated use the SHIListItem overloaded equivalent
	 */
	@Deprecated
	public String serialize(LinkItem item) {
		return this.writer.format(item);
	}

	class MigratedFormatter implements ITextFormatter {

		// Title@@@docID@@@alias@@@anchor id@@@alternate text
		private final static String outputFormat = "{0}@@@{1}@@@{2}@@@{3}@@@{4}";

		@Override
		public String format(LinkItem item) {
			// A null or empty anchor or alternate text is replaced by "", so MessageFormat does
			// not print "null" for it; title, docId and alias are passed through unchanged.
			String altText = StringUtils.isEmpty(item.getAlternateText()) ? "" : item.getAlternateText();
			String anchor = StringUtils.isEmpty(item.getAnchor()) ? "" : item.getAnchor();
			return MessageFormat.format(outputFormat, item.getTitle(), item.getDocId(), item.getAlias(), anchor,
					altText);
		}

		@Override
		public String format(SHIListItem item) {
			// All five values are passed exactly as read, so if getAttributeValue returns null for
			// one of them, MessageFormat prints "null" in that slot.
			String title = item.getAttributeValue(KeyMap.TITLE);
			String docId = item.getAttributeValue(KeyMap.DOCID);
			String alias = item.getAttributeValue(KeyMap.ALIAS);
			String anchor = item.getAttributeValue(KeyMap.ANCHOR);
			String altText = item.getAttributeValue(KeyMap.ALTERNATIVE_TEXT);
			return MessageFormat.format(outputFormat, title, docId, alias, anchor,
					altText);
		}

	}
	
	/**
	 * Keys for the Attribute Map
	 */
	public class KeyMap{
		/**
		 * These attribute names are shared by getAttrs, the formatter and both id schemes, so
		 * renaming one changes every read and write of that field.
		 */
		static final String TITLE = "title";
		static final String ALIAS = "alias";
		static final String ANCHOR = "anchor";
		static final String BREADCRUMB = "breadcrumb";
		static final String ADDITIONAL_INFO = "additionalInfo";
		static final String ALTERNATIVE_TEXT = "alternativeText";
		static final String DOCID = "docId";
		static final String DOC_TYPE = "docType";
		static final String HTML_DECODED_TITLE = "htmlDecodedTitle";
		static final String PARAMETER_NAME = "parameterName";
		static final String PARAMETER_VALUE = "parameterValue";
	}

	public String createUniqueId(SHIListItem item) {
		if(this.access != null){
			return createIdForItem(item);
		}
		// Without factory access, the id is the SHA-256 hash of title, alias and docId
		// concatenated in that order.
		return getHashCode(item.get(KeyMap.TITLE) + item.get(KeyMap.ALIAS) + item.get(KeyMap.DOCID));
	}
	
	public String createIdForItem(SHIListItem item) {
		// Requires access to be set. For example, item type T, author u and a docId read as 7 give
		// "T_u_7", so items with the same type, author and docId get the same id.
		return this.access.getItemType().get() + "_" + item.getAuthor() + "_" + item.get(KeyMap.DOCID);
	}

	/**
	 * SHA-256 hash of the given string, or an empty string if hashing fails
	 */
	private static String getHashCode(String str) {
		// Starts empty, so a hashing failure is logged and then returns "" instead of throwing to
		// the caller.
		String hash = "";
		try {
			hash = HashUtil.getStringHash(str, "SHA-256");
		} catch (Exception e) {
			LOGGER.error("hash from linkitem failure", e);
		}
		return hash;
	}

	public WatchlistLoader getLoader() {
		return loader;
	}

	public void setLoader(WatchlistLoader loader) {
		this.loader = loader;
	}

	public IListItemFactoryAccess getFactoryAccess() {
		return access;
	}

	public void setFactoryAccess(IListItemFactoryAccess access) {
		this.access = access;
	}
	
}
