package com.seldetia.solrbrowser.control.resource.manipulator.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.resource.manipulator.ATagManipulator;
import com.seldetia.solrbrowser.control.resource.manipulator.ILegacyResourceManipulator;
import com.seldetia.solrbrowser.control.resource.manipulator.helper.TagData;
import com.seldetia.solrbrowser.dataprovider.impl.FileDataProvider;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Video-Manipulator
 * 
 * This Manipulator rewrites the source of video tags or converts them into links that open the video in a new tab.
 * 
 * 
 */
public class VideoManipulator extends ATagManipulator implements ILegacyResourceManipulator {

	// ~ Static Variables/Initializer
	// //////////////////////////////////////////////////////////

	private static final ISHILogger	        LOGGER	    = ShiLoggerFactory.getLogger(VideoManipulator.class);

	// ~ Member Variables
	// /////////////////////////////////////////////////////////////

	private FileDataProvider	           provider;

	// ~ Methods
	// ///////////////////////////////////////////////////////////////////

	@Override
    protected void init() {
		super.init();
		initProvider();
		setTagNames("video");
	}

	@Override
	protected void doAfterStream() {
	}

	@Override
	public String handleTag(final TagData tagData) {
		return handleTag(tagData.getTagString(), tagData.getTagName(), tagData.isStartTag());
	}

	/**
	 * Called whenever a tag has been detected in the stream.
	 * 
	 * 
	 * @param tag the content of the tag
	 * @param tagNameLC the name of the tag in lower case
	 * @param isStartTag true if the tag is a start tag
	 * @return the new or not changed tag content (used to write this tag to the stream)
	 */
	protected String handleTag(String tag, final String tagNameLC, boolean isStartTag) {

		// Only start tags of "video" are rewritten; end tags and every other tag name fall through
		// and are returned unchanged.
		switch (tagNameLC) {
			case "video":
				if (isStartTag) {
					Map<String, String> attributes = createAttributesMap(tag);

					if (attributes.containsKey("src")) {
					    String requestedPath = attributes.get("src");
					    
					    // The leading slash is dropped from the requested path; the rewrite below
					    // replaces the original src value.
					    if(requestedPath.startsWith("/"))  {
					        requestedPath = requestedPath.substring(1);
					    }
					    
					    // The open-in-new-tab flag is read again below; both reads must agree,
					    // since the path shape depends on it (a file path or "#" versus a base-URL
					    // prefixed location).
					    String videoPath = determineVideoPath(requestedPath, config.  getBooleanEntry(propertyPrefix,PropertieEntry.VIDEO_MANIPULATOR_OPEN_IN_NEW_TAB));
					    
					    if(videoPath != null) {
					    
					        if(!config.getBooleanEntry(propertyPrefix, PropertieEntry.VIDEO_MANIPULATOR_OPEN_IN_NEW_TAB)) {
					            
					         
					            // String.replace swaps every occurrence of the requested path in
					            // the tag, not only the one inside src.
					            tag = tag.replace(attributes.get("src"), videoPath);
					        } else {
					            
					            // "#" is what determineVideoPath returns when the looked-up file
					            // does not exist.
					            if(!videoPath.equals("#")) {
					                
					                String videoTitle = (attributes.get("title") != null ? attributes.get("title") : "Link zum Video");
					                
                                    LOGGER.info("Video path found: " + videoPath);
                                    
                                    tag = "<a href=\"" + videoPath + "\" target=\"_blank\">" + videoTitle +"</a>";
                                    
                                    LOGGER.info("Converted video tag to: " + tag );
					            } else {
					                tag = "<p>Video nicht verf\u00fcgbar</p>";
					            }
					        }
					    }
					}
				}
				break;
		}

		return tag;
	}

	private void initProvider() {

		provider = new FileDataProvider();
		provider.init(config);
	}

	/**
	 * seperates the attributes in a tag-string an writes them into a <String,String> Map
	 * 
	 * @param tag
	 *          the TagString
	 * @return a map with the attributes as keys and the corresponding values as value
	 */
	private Map<String, String> createAttributesMap(final String tag) {

		Map<String, String> attributesMap = new HashMap<String, String>();
		// Strips the opening "<", the tag name and the closing "/>" or ">", leaving only the
		// attribute text, e.g. "<video src=\"a.mp4\" title=\"x\">" becomes "src=\"a.mp4\"
		// title=\"x\"".
		attributesMap.putAll(seperateAttributes(tag.replaceAll("<\\s*\\/?\\s*[^ ]+\\s*(.*?)\\s*\\/?>", "$1")));

		return attributesMap;
	}

	private static Map<String, String> seperateAttributes(final String stringToSeperate) {

		String[] singleparam;
		// Splitting on "=" gives pieces like [src] ["a.mp4" title] ["x"], so each piece after the
		// first holds one value followed by the next key. A "=" inside a value splits that value
		// as well.
		String[] tagParam = stringToSeperate.split("=");
		String value = "";
		String key = "";
		Map<String, String> attributesMap = new HashMap<String, String>();

		for (String param : tagParam) {

			if (param.contains("\"")) {
				// The substring drops the opening quote, so splitting on quotes gives the value
				// first and the following key second.
				singleparam = param.trim().substring(1).split("\"");
			} else {
				singleparam = param.trim().split(" ");
			}

			try {
				// The first piece ends with a key, and the last piece holds only a value, so no
				// key is read after it.
				if (!tagParam[0].equals(param)) {
					value = singleparam[0];
					attributesMap.put(key, value);

					if (!tagParam[tagParam.length - 1].equals(param)) {
						key = singleparam[singleparam.length - 1].trim();
						key = key.substring(key.lastIndexOf(" ") + 1);
					}
				} else {
					key = singleparam[singleparam.length - 1];
				}

			} catch (Exception e) {
				// On a malformed piece (for example a value with no key after it) parsing stops,
				// and the attributes collected so far are returned.
				return attributesMap;
			}
		}

		return attributesMap;
	}

	/**
	 * Returns the new path for the source of the video based on if it should be open in the same tab or not.
	 * 
	 * @param relativeUrl
	 *            - the source path that should be converted
	 * @param useInNewTab
	 *            set to true if the video should be open in a new tab (opt. this value can also come from the config
	 *            file)
	 * @return the new source path of the video or null if the initial url is empty
	 */
	private String determineVideoPath(final String relativeUrl, boolean useInNewTab) {
		
		String docName = relativeUrl;
		boolean removeServletMapping = config.  getBoolean("com.seldetia.solrbrowser.view.resourceServer.servletMappingRemove", false);
		

		// A null or empty src means nothing is rewritten and the tag is kept unchanged.
		if (StringUtil.isNullOrEmpty(docName)) {
			return null;
		}

		if(removeServletMapping) {
		    String servletMapping = config.getString("com.seldetia.solrbrowser.view.resourceServer.servletMapping", "docs") + "/";
		    
		    if(docName.startsWith(servletMapping)) {
		        // replace removes every occurrence of the mapping text, not only the leading
		        // prefix.
		        docName = docName.replace(servletMapping, "");
		    } else if(docName.startsWith("/" + servletMapping)) {
		        docName = docName.replace("/" + servletMapping, "");
		    }
		}
		
		String lookUpPath = config.getString("com.seldetia.solrbrowser.manipulator.video.lookupPath","docs/");
		String rootFile = getFileName();
		String rootFileWithExt = getFileName(true);

		if (useInNewTab) {
		
		    // In new-tab mode the lookup uses the root document's file name with its extension,
		    // not the requested src.
		    String relVideoLocation = lookUpPath + rootFileWithExt;

    		if( provider.docExists(relVideoLocation) ) {
    		    String filePath = provider.getResourcePath(relVideoLocation);
    		    
    		    // Collapses any run of slashes or backslashes into one platform file separator,
    		    // e.g. "docs//a\\b.html" becomes "docs/a/b.html" on Unix.
    		    filePath = filePath.replaceAll("[/\\\\]+", Matcher.quoteReplacement(System.getProperty("file.separator")));
    		    return filePath;
    		} else {
    		    LOGGER.warn("Video / Html File with path " + relVideoLocation +" not found");
    		}
    		
		} else {
		    // Keeps the root file's directory including its trailing slash; if there is no "/" the
		    // context is empty, because lastIndexOf returns -1 and the end index becomes 0.
		    String docContext = rootFile.substring(0,rootFile.lastIndexOf("/") + 1);
		    String relVideoLocation = lookUpPath + docContext + docName;

		    // Only the %BASEURL% replacement is used, applied to an empty string, so this yields
		    // the configured base URL alone.
		    String prefix = config.doReplacements("", "%BASEURL%");
		

		    return prefix + relVideoLocation;
		}
		return "#";
	}
}
