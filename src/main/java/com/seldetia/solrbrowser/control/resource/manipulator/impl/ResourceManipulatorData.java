package com.seldetia.solrbrowser.control.resource.manipulator.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.document.IInlineDocument;
import com.seldetia.solrbrowser.control.resource.manipulator.IResourceManipulatorData;
import com.seldetia.solrbrowser.model.document.CssReference;
import com.seldetia.solrbrowser.model.document.MetaField;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <tt>IResourceManipulatorData</tt> for InlineDocument controller.
 *
 */
public class ResourceManipulatorData implements IInlineDocument, IResourceManipulatorData {

	/**
	 * Search term used during the search process for the file as last. Can be used also in encoding incompatible resource controllers.<br>
	 * The search term is only set by the InlineDocumentController. Therefore, the get method only returns a search term if the 
	 * IResourceManipulatorData is created for the InlineDocumentController.
	 */
	private String searchTerm;

	/**
	 * boolean if only <body> should be included
	 */
	private boolean onlyBody;
	
	/**
	 * Map containing content of <head> tags in sections like "js" : List of values. Each value is an attribute map
	 */
	private Map<String, List<Map<String, String>>> headTags;
	
	/**
	 * Returns the search term used during the search process for the file as last. Can be used also in encoding incompatible resource controllers.<br>
	 * The search term is only set by the InlineDocumentController. Therefore, this method only returns a search term if the 
	 * IResourceManipulatorData is created for the InlineDocumentController.
	 * 
	 * @return String The search term as last used.
	 */
	@Override
	public String getSearchTerm() {
		return searchTerm;
	}

	/**
	 * Sets the search term used during the search process for the file as last. Can be used also in encoding incompatible resource controllers.
	 * 
	 * @param String The search term as last used.
	 */
	@Override
	public void setSearchTerm(String searchTerm) {
		this.searchTerm = searchTerm;
	}
	
	/**
	 * Returns a boolean if only body tag should be included in parsing
	 * 
	 * @return boolean true if only inside body tag is needed
	 */
	@Override
	public boolean getOnlyBody() {
		return onlyBody;
	}
	
	/**
	 * sets the onlyBody value
	 */
	@Override
	public void setOnlyBody(boolean onlyBody) {
		this.onlyBody = onlyBody;
	}
	
	/**
	 * gets the head tags
	 * 
	 * @return Map<String, List<Map<String, String>>> head tags and their attributes
	 */
	@Override
	public Map<String, List<Map<String, String>>> getHeadTags(){
		return headTags;
	}
	
	/** 
	 * sets the head tags and attributes
	 * 
	 * @param Map<String, List<Map<String, String>>> head tags and attributes
	 */
	@Override
	public void setHeadTags(Map<String, List<Map<String, String>>> headTags) {
		this.headTags = headTags;
	}
	
	/**
	 * attributes of head, from here should only just style tag be used
	 */
	private Map<String, String> headAttributes;
	
	/**
	 * logger
	 */
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(ResourceManipulatorData.class);
	
	/**
	 * external meta content of parsed document
	 */
	private Map<String, String> externalMetas = new HashMap<>();

	/**
	 * meta fields, which are directly configured by properties
	 */
	private List<MetaField> configuredMetas = null;
	
	/**
	 * Gets the header attributes.
	 * 
	 * @return Map<String, String> with name and its value
	 */
	@Override
	public Map<String, String> getHeadAttributes() {
		return headAttributes;
	}

	/**
	 * Sets the header attributes
	 * 
	 * @param Map<String, String>
	 */
	@Override
	public void setHeadAttributes(Map<String, String> headAttributes) {
		this.headAttributes = headAttributes;
	}

	/**
	 * attributes of body tag from the inline documents
	 */
	private Map<String, String> bodyAttributes;
	
	/**
	 * Gets the body attributes
	 * 
	 * @return Map<String, String>
	 */
	@Override
	public Map<String, String> getBodyAttributes() {
		return bodyAttributes;
	}

	/**
	 * Sets the body attributes
	 * 
	 * @param Map<String, String>
	 */
	@Override
	public void setBodyAttributes(Map<String, String> bodyAttributes) {
		this.bodyAttributes = bodyAttributes;
	}

	///// Var of InlineDocument
	
	/**
	 * map of meta fields
	 */
	private Map<String, String> metaMap, fullMetaMap;
	
	/**
	 * property prefix for InlineDocumentController
	 */
	private static final String PROPERTY_PREFIX = "com.seldetia.solrbrowser.document.inline.";

	/**
	 * configuration service provider
	 */
	private IConfigurationServiceProvider config;
	
	/**
	 * parsed document id (filename of first file)
	 */
	private String docId;
	
	/**
	 * prefix for manipulating paths (containing .. for moving out of docs/<type>)
	 */
	private String relPathPrefix; 
	
	/**
	 * set of js files contained in head
	 */
	private List<String> jsList;
	
	/**
	 * set of css references for different medias (normally only screen)
	 */
	private List<CssReference> cssList;
	
	/**
	 * real body content without surrounding html or head tag
	 */
	private String bodyContent;

    /**
     * regex for finding img links
     */
    private static final Pattern IMG_PATTERN = Pattern.compile("(<img[^>]*src=\")(.*?)(\")", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * regex for finding a href links
     */
    private static final Pattern A_HREF_PATTERN = Pattern.compile("(<a[^>]*href=\")(.*?)(\")", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	
	public ResourceManipulatorData() {
		
	}
	
	public ResourceManipulatorData(IConfigurationServiceProvider config) {
		this.config = config;
		// Without a configured value the prefix defaults to "../".
		relPathPrefix = config.getString(PROPERTY_PREFIX + "REL_PATH_PREFIX", "../");	}

	/**
	 * gets real html body content without head tag and without surrounding html or body tag
	 * 
	 * @return String real body content
	 * 
	* @deprecated all manipulation should only be done in the manipulators
	 *
	 */
	@Deprecated
	@Override
	public String getBodyContent() {
		return bodyContent;
	}

	/**
	 * gets the body tag onload attribute surrounded by ";"
	 * 
	 * @return String onload attribute content surrounded by ";"
	 * 
	 * @deprecated all manipulation should only be done in the manipulators
	 * 
	 */
	@Deprecated	
	@Override
	public String getBodyOnLoad(){
		// The onload value is wrapped in semicolons so it can be joined with other script
		// statements; a missing onload yields ";null;".
		return ";" + getBodyAttributes().get("onload") + ";";
	}
	
	/**
	 * gets list of CssReference objects containing file references and media types
	 * 
	 * @return List<CssReference> CssReferences
	 * 
	 * @deprecated all manipulation should only be done in the manipulators
	 * 
	 */
	@Deprecated
	@Override
	public List<CssReference> getCssList() {
		// Builds a new list on every call; returns null when the head has no css section.
		if (headTags.containsKey("css")) {
			cssList = new LinkedList<CssReference>();
			for (int i = 0; i < headTags.get("css").size(); i++) {
				//css must have link tag with href and media attributes
				cssList.add(new CssReference(headTags.get("css").get(i).get("href"), headTags.get("css").get(i).get("media")));
			}
			return cssList;
		}
		return null;
	}
	
	/**
	 * gets list of js links
	 * 
	 * @return List<String> js links
	 * 
	 * @deprecated all manipulation should only be done in the manipulators
	 */
	@Deprecated
	@Override
	public List<String> getJsList() {
		if (headTags.containsKey("js")) {
			jsList = new LinkedList<String>();
			String jsSrc;
			for (int i = 0; i < headTags.get("js").size(); i++) {
				jsSrc = headTags.get("js").get(i).get("src");
			// add js file paths to global java script reference directory if they are not absolute
				if (!FileUtil.isAbsUrl(jsSrc)) {
					// Relative script paths are resolved against the document's directory and
					// prefixed; absolute URLs stay as they are.
					jsSrc = relPathPrefix + FileUtil.mergePaths(FileUtil.getFilePath(docId), jsSrc, true);
				}
				jsList.add(jsSrc);
			}
			return jsList;
		}
		return null;
	}
	
	/**
	 * gets the Map<String,String> with key name, value content of the meta fields
	 * 
	 * @return Map<String, String> Map<name, content>
	 * 
	 * @deprecated all manipulation should only be done in the manipulators
	 */
	@Deprecated
	@Override
	public Map<String, String> getMetaMap() {
		if (headTags.containsKey("meta")) {
			metaMap = new HashMap<String, String>();
			for (int i = 0; i < headTags.get("meta").size(); i++) {
				// Metas without a name attribute are stored under the key null; a later meta with
				// the same name overwrites the earlier one.
				metaMap.put(headTags.get("meta").get(i).get("name"), headTags.get("meta").get(i).get("content"));
			}
			// fullMetaMap is created on first use.
			if (fullMetaMap == null) {
				fullMetaMap = new HashMap<String, String>();
			}
			fullMetaMap.putAll(metaMap);
			// External metas are added after the document's own, so they win on equal names.
			fullMetaMap.putAll(externalMetas);
			return metaMap;
		}
		return null;
	}


	/**
	 * gets all meta fields as MetaField
	 * 
	 * @return List<MetaField> all meta fields, which can be found in document metas name with content
	 * 
	 * @deprecated all manipulation should only be done in the manipulators
	 */
	@Deprecated
	@Override
	public List<MetaField> getMetas() {
		Map<String, String> metaMap = getMetaMap();
		if (metaMap == null) {
			return null;
		}
		List<MetaField> metaList = new ArrayList<>(metaMap.size());
		for (Map.Entry<String, String> entry : metaMap.entrySet()) {
			metaList.add(new MetaField(entry.getKey(), entry.getValue()));
		}
		return metaList;
	}

	/**
	 * gets meta tags which are described by properties {PROPERTY_PREFIX}METAS and {PROPERTY_PREFIX}METAFIELD.[]
	 *
	 * 
	 * @return List<MetaField> meta fields for properties (contains doc meta content)
	 * 
	 * @deprecated all manipulation should only be done in the manipulators
	 */
	@Deprecated
	@Override
	public List<MetaField> getConfiguredMetas() {
		// The result is cached until reset clears it.
		if (configuredMetas != null) {
			return configuredMetas;
		}
		String[] metaNames = config.getStringArray(PROPERTY_PREFIX + "METAS");
		configuredMetas = new ArrayList<>(metaNames == null ? 0 : metaNames.length);
		Map<String, String> docMetas = getMetaMap();
		if (metaNames != null) {
			for (String metaName : metaNames) {
				if (StringUtil.isNullOrEmpty(metaName)) {
					LOGGER.error("empty meta name in meta list gotten from property " 
							+ PROPERTY_PREFIX + "METAS");
				} else {
					// try to get name for meta field from configuration
					String metaToGet = config.getString(PROPERTY_PREFIX + "METAFIELD." + metaName);
					String metaContent = null;
					// if there is an name configured, get content from name
					if (!StringUtil.isNullOrEmpty(metaToGet)) {
						// A meta field name configured for metaName is looked up first, then
						// metaName itself; metas with no content are logged and left out.
						metaContent = docMetas == null ? null : docMetas.get(metaToGet);
					}
					// if something is not configured or name is not found, use metaName as name for map
					if (StringUtil.isNullOrEmpty(metaContent)) {
						metaContent = docMetas == null ? null : docMetas.get(metaName);
					}
					if (StringUtil.isNullOrEmpty(metaContent)) {
						LOGGER.warn("getConfiguredMetas: could not get meta content for meta: " + metaName
								+ "; searched in meta fields " + metaToGet + " and " + metaName);
					} else {
						configuredMetas.add(new MetaField(metaName, metaContent));
					}
				}
			}
		}
		return configuredMetas;
	}
	
	/**
	 * Resets the parsed values.
	 * 
	 * @deprecated not needed any more
	 */
	@Deprecated
	@Override
	public void reset() {
		bodyContent = null;
		docId = null;
		// The lists are only created by their getters, so they may still be null here.
		if (cssList != null) {
			cssList.clear();
		}
		if (jsList != null) {
			jsList.clear();
		}
		if (metaMap != null) {
			metaMap.clear();
		}
		if (fullMetaMap != null) {
			fullMetaMap.clear();
		}
		configuredMetas = null;
	}
	
	/**
	 * Gets the docId from parsed inline document.
	 * @return String The id of the parsed document.
	 * 
	 * @deprecated all manipulation should only be done in the manipulators
	 */
	@Deprecated
	@Override
	public String getParsedDocId() {
		return docId;
	}

	
	/**
	 * parses document content and corrects the links
	 * 
	 * @param docId filename of first document in inline document controllers configured paths
	 * @param content String html source code string which should be parsed
	 * @param externalMetas Map<String, String> meta fields with names and values
	 * @return boolean if parsing was successful
	 * @deprecated all manipulation should only be done in the manipulators
	 */
	@Deprecated
	@Override
	public boolean parse(String docId, final String content, final Map<String, String> externalMetas) {
		this.externalMetas = null == externalMetas ? new HashMap<String, String>() : externalMetas;
		this.docId = docId;
		// The given content is what gets parsed.
		Matcher mat = IMG_PATTERN.matcher(content);
		StringBuffer newContent = new StringBuffer(content.length());
		while (mat.find()) {
			String imgPath = mat.group(2);
			if (FileUtil.isAbsUrl(imgPath)) {
				// Absolute image URLs are skipped without appendReplacement, so their text is
				// copied later by the next replacement or appendTail.
				continue;
			}
			imgPath = relPathPrefix + FileUtil.mergePaths(FileUtil.getFilePath(docId), imgPath, true);
			mat.appendReplacement(newContent, "$1" + Matcher.quoteReplacement(imgPath) + "$3");
		}
		mat.appendTail(newContent);
		// correct file references
		bodyContent = newContent.toString();
		// The buffer is emptied so it can be reused for the href pass.
		newContent.delete(0, newContent.length());
		mat = A_HREF_PATTERN.matcher(bodyContent);
		while (mat.find()) {
			String href = mat.group(2);
			// The "$3" group keeps the closing quote that the pattern consumed.
			if (FileUtil.isAbsUrl(href)) {
				continue;
			}
			href = correctAHref(docId, href);
			mat.appendReplacement(newContent, "$1" + Matcher.quoteReplacement(href) + "$3");
		}
		mat.appendTail(newContent);
		// also add style and class from body tag in a span element around the whole content
		String attrsToAdd = "";
		// Body style and class would be lost once the body tag is removed, so they are put on a
		// span wrapping the whole content.
		if (!StringUtil.isNullOrEmpty(getBodyAttributes().get("style"))) {
			attrsToAdd += " style=\"" + getBodyAttributes().get("style") + "\"";
		}
		if (!StringUtil.isNullOrEmpty(getBodyAttributes().get("class"))) {
			attrsToAdd += " class=\"" + getBodyAttributes().get("class") + "\"";
		}
		if (!attrsToAdd.equals("")) {
			newContent.insert(0, "<span" + attrsToAdd + ">");
			newContent.append("</span>");
		}
		// store document content
		bodyContent = newContent.toString();
		return true;
	}

    /**
     * Corrects a link to a document from an other document.<p>
     * 
     * The correctAHref method corrects relative links to paths that are related to the active index directory. If the
     * source document is located in the directory "<i>docs/GS</i>", a link defined in that document with the path
     * "<i>Gruppe_0001/Version_0002/file.pdf</i>", will be corrected to "<i>docs/Gruppe_0001/Version_0002/file.pdf</i>".<p>
     * 
     * Links starting with "mailto:", "javascript:", "http://", "file://" or "#" are not corrected by the correctAHref
     * method.
     * 
     * @param docFN The source document until the last slash before the document id without trailing slash.
     * @param href The link to correct.
     * @return The unchanged link if the link is not a reference to some file of the active installation, otherwise
     *          the corrected reference.
 	 * 
	 * @deprecated all manipulation should only be done in the manipulators
     */
	@Deprecated	
    protected String correctAHref(String docFN, String href) {
        String hrefLC = href.trim().toLowerCase();
        if (hrefLC.startsWith("mailto:") || hrefLC.startsWith("javascript:") 
                    || hrefLC.startsWith("http://")
                    || hrefLC.startsWith("file://")
                    || hrefLC.startsWith("#")) 
            return href;
        int pathEnd = href.indexOf('?');
        if (pathEnd < 0) {
            pathEnd = href.indexOf('#');
        }
        String addToPath = "";
        if (pathEnd > -1) {
            addToPath = href.substring(pathEnd);
            href = href.substring(0, pathEnd);
        }
        href = relPathPrefix + FileUtil.mergePaths(FileUtil.getFilePath(docFN), href, true) + addToPath;
        return href;
    }
}
