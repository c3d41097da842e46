package com.seldetia.solrbrowser.control.resource.manipulator.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.resource.manipulator.ALegacyTagManipulator;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Corrects the relative links in inline documents.
 * 
 */
public class InlineDocReferencesManipulator extends ALegacyTagManipulator {

	/**
	 * <tt>SHILogger</tt> instance.
	 */
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(DynamicLinkcheckManipulator.class);
	
	/**
	 * pattern to find document references in tag attributes
	 */
	private static final Pattern REF_PATTERN = Pattern.compile("(?s)(.*(?:src|href|data)=\")(.*?)(\".*)", Pattern.CASE_INSENSITIVE);	
	
	/**
	 * Prefix which is inserted in the path before every path that must be adjusted.
	 */
	private String relPathPrefix = "";
	
	/**
	 * Inits the <tt>AResourceManipulator</tt>. If overwritten, it must always call the method of the super class. 
	 */
	@Override
	protected void init() {
		super.init();
		
		relPathPrefix = config.getStringEntry(propertyPrefix, PropertieEntry.REL_PATH_PREFIX);
		
		// Only these three tag names have their src, href or data attribute corrected.
		setTagNames("img", "a", "object");
	}

	@Override
	protected String handleTag(String tag, String tagName, boolean isStartTag) {
		// replace relative paths in links of attributes 
		if (!isStartTag) {
			return tag;
		}		
		Matcher mat = REF_PATTERN.matcher(tag);
		// The greedy first group makes the match land on the last src, href or data attribute in
		// the tag; only that one is corrected.
		if (mat.find()) {
			
			String ref = mat.group(2);
			// The document id is passed as the source path whose directory the relative link is
			// resolved against.
			ref = correctAHref(data.getDocId(), ref);
			tag = mat.group(1) + ref + mat.group(3);
			
		}
		return tag;
	}

	/**
	 * Corrects a link to a document from an other document.<p>
	 * 
	 * The correctAHref method corrects relative links to paths that are related to the active index directory. If the
	 * source document is located in the directory "<it>docs/GS</it>", a link defined in that document with the path
	 * "<it>Gruppe_0001/Version_0002/file.pdf</it>", will be corrected to "<it>docs/Gruppe_0001/Version_0002/file.pdf</it>".<p>
	 * 
	 * Links starting with "mailto:", "javascript:", "http://", "https://", "file://" or "#" are not corrected by the correctAHref
	 * method.
	 * 
	 * @param String docFN The source document until the last slash before the filename without trailing slash.
	 * @param String href The link to correct.
	 * @return String The unchanged link if the link is not a reference to some file of the active installation, otherwise
	 *          the corrected reference.
	 */
	protected String correctAHref(String docFN, String href) {
		// Null and empty references are returned as they are.
		if (StringUtil.isNullOrEmpty(href)) {
			return href;
		}
		String hrefLC = href.trim().toLowerCase();
		// The scheme check ignores case and leading blanks, but the returned link keeps its
		// original form.
		if (hrefLC.startsWith("mailto:") 
				|| hrefLC.startsWith("javascript:")
				|| hrefLC.startsWith("http://")
				|| hrefLC.startsWith("https://")
				|| hrefLC.startsWith("file://")
				|| hrefLC.startsWith("#")) {
			return href;
		}
		// A query string takes precedence; a fragment is searched for only when there is no "?".
		// Everything from that character on is kept untouched and appended again after the path is
		// merged.
		int pathEnd = href.indexOf('?');
		if (pathEnd < 0) {
			pathEnd = href.indexOf('#');
		}
		String addToPath = "";
		if (pathEnd > -1) {
			addToPath = href.substring(pathEnd);
			href = href.substring(0, pathEnd);
		}
		// Example: docId "docs/GS/a.htm" and href "x.pdf?p=2" give relPathPrefix plus the merged
		// path for "x.pdf", then "?p=2".
		href = relPathPrefix + FileUtil.mergePaths(FileUtil.getFilePath(docFN), href, true) + addToPath;
		return href;
	}

}
