package com.seldetia.solrbrowser.control.resource.manipulator.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.resource.manipulator.ATagManipulator;
import com.seldetia.solrbrowser.control.resource.manipulator.ILegacyResourceManipulator;
import com.seldetia.solrbrowser.control.resource.manipulator.helper.TagData;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIHitItemList;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.model.query.SHIQueryType;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * replace links with target files which were not delivered from solrBrowser (because they are forbidden or faulty) are replaced by unlinked decoration
 * 
 */
public class DynamicLinkcheckManipulator extends ATagManipulator implements ILegacyResourceManipulator {

	/**
	 * <tt>SHILogger</tt> instance of this class.
	 */
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(DynamicLinkcheckManipulator.class);

	/**
	 * optional text to append/render directly before navigation links (after the <a ...>).
	 */
	protected char[] insertBefore = null;


	/**
	 * array of allowed navigation functions (beginning of onclick attribute value; only to detect navigation links)
	 */
	protected List<String> allowedNavigationFunctions;

	/**
	 * The regular expression for extraction a document identifier from an URL.
	 */
	protected String extractionRegex;

	/**
	 * list of links with existing targets
	 */
	protected List<String> allowedLinks;

	/**
	 * flags to manage replacing of navigation links
	 */
	protected boolean linkChanged = false, linkFixed = false;

	/**
	 * property key for group number (determined from group regex) of document identifier, that can be extracted from link
	 */
	protected String groupRegex = null;

	/**
	 * Inits the <tt>AResourceManipulator</tt>. If overwritten, it must always call the method of the super class. 
	 */
	@Override
	protected void init() {
		super.init();

		// Only anchor tags reach handleTag; every other tag is passed through by the base class.
		setTagNames("a");
		// Stored as a char array only when configured and non-empty; a null insertBefore disables
		// the insertion in handleTag.
		if (!StringUtil.isNullOrEmpty(config.getStringEntry(getPropertyPrefix(), PropertieEntry.INSERT_BEFORE_LINK))) {
			insertBefore = config.getStringEntry(getPropertyPrefix(), PropertieEntry.INSERT_BEFORE_LINK).toCharArray();
		}
		allowedNavigationFunctions = config.getListEntry(getPropertyPrefix(), PropertieEntry.ALLOWED_NAVIGATION_FUNCTIONS);
		extractionRegex = config.getStringEntry(getPropertyPrefix(), PropertieEntry.EXTRACTION_REGEX);

		// A value already set (for example by a subclass before init) is kept; only a null value
		// is read from the configuration.
		if (groupRegex == null) {
			groupRegex = config.getStringEntry(getPropertyPrefix(), PropertieEntry.ID_GROUP_REGEX);
		}

		List<String> allLinks = data.getAllLinks();
		// With no links there is nothing to check, allowedLinks stays unset and
		// checkManipulatorData streams the content through unchanged.
		if (!(allLinks == null || allLinks.isEmpty())) {
			SHIFilterQueryContainer fqc = new SHIFilterQueryContainer();
			fqc.setOperator(SHIQueryType.QueryOperator.OR);
			for (String link : data.getAllLinks()) {
				// Each link becomes a quoted id filter, OR-ed together, so one query returns every
				// linked document that exists.
				fqc.addFilterQueryEntry(new SHIFilterQuery("id", "\"" + link + "\""));
			}
			SHIFilterQueryContainer userFqc = new SHIFilterQueryContainer();
			String userFq = authController.getCurrentUser().getUserFilterQuery();

			SHIQuery shiQueryExistingLinks = new SHIQuery();
			shiQueryExistingLinks.setQ("*:*");
			shiQueryExistingLinks.addFq(fqc);
			// The user's own filter query is added as a separate filter, so only documents this
			// user may see count as existing.
			if (!StringUtil.isNullOrEmpty(userFq)) {
				userFqc.addFilterQueryEntry(new SHIFilterQuery(userFq));
				shiQueryExistingLinks.addFq(userFqc);
			}
			// Rows are capped by MAX_ROWS; existing links beyond that cap are missing from
			// allowedLinks and their anchors are turned into spans.
			shiQueryExistingLinks.setRows(config.getIntEntry(propertyPrefix, PropertieEntry.MAX_ROWS));
			shiQueryExistingLinks.setStart(0);
			shiQueryExistingLinks.setFields("id", "src");
			
			LOGGER.info("DynamicLinkcheckController::processDynamicLinkcheck shiQuery for existing links:" + shiQueryExistingLinks.toString());
			
			SHIQueryResults responseExistingLinks = null;
			try {
				responseExistingLinks = searchController.searchWithoutSave(shiQueryExistingLinks);
			} catch (Exception e) {
				LOGGER.error("BBDLFileUnit::processDynamicLinkcheck error occured while sending a query to Solr", e);
				// On a failed query allowedLinks is left empty and reset is not called.
				allowedLinks = new ArrayList<>();
				return;
			}
			// Created before the null check, so an empty result still leaves an empty list and
			// every checked link is unlinked.
			allowedLinks = new ArrayList<>();
			if (responseExistingLinks == null || responseExistingLinks.getHits() == null) {
				return;
			}
			SHIHitItemList hits = responseExistingLinks.getHits();
			for (int i = 0; i < hits.size(); i++) {
				// The src field, not id, is what gets compared with the identifiers extracted from
				// links.
				String docId = hits.get(i).getFieldValue("src").toString();
				allowedLinks.add(docId);
			}
		}
		reset();
	}

	/**
	 * Clears only linkChanged; linkFixed is cleared when an end tag is handled.
	 */
	protected void reset() {
		linkChanged = false;
	}
	
	@Override
	public String getPropertyPrefix() {
		return super.getPropertyPrefix(this);
	}

	@Override
	protected boolean checkManipulatorData() {
		boolean valid = true;
		valid = super.checkManipulatorData();
		// if there are no links, stream the content unchanged to the next manipulator
		if (data.getAllLinks() == null || data.getAllLinks().isEmpty()) {
			streamToNext(in, out);
			valid = false;
		}
		return valid;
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
			// Replaces every "/>" in the tag, not only the final one.
			link = link.replace("/>", ">" + "</a>");
			// A fixed link gets no inserted text.
			linkFixed = true;
		}
		// Start tags without onclick are never checked against allowedLinks.
		if (!link.contains("onclick") && isStartTag) {
			// start tags without href get no inserted text
			if (!link.contains("href")) {
				linkFixed = true;
			}
		} else if (linkChanged) {
			// Any tag seen while linkChanged is set has its "</a>" turned into "</span>", closing
			// the span that replaced the opening anchor.
			link = link.replace("</a>", "</span>");
		} else if (isStartTag) {
			// The 9 skips the length of onclick=" and the value runs to the next double quote.
			String jsFunction = link.substring(link.indexOf("onclick=\"") + 9);
			jsFunction = jsFunction.substring(0, jsFunction.indexOf("\""));
			// check if first function of onclick is in ArrayList from config
			if (jsFunction.indexOf("(") >= 0 && allowedNavigationFunctions.contains(jsFunction.substring(0, jsFunction.indexOf("(")))) {
				Pattern p = Pattern.compile(extractionRegex);
				Matcher m = p.matcher(link);
				String linkedFileId;
				if (!m.find()) {
					LOGGER.warn("manipulate::extraction regex: " + extractionRegex + " was not able to extract identifier from link: " + link);
				} else {
					// get relevant information from regex
					linkedFileId = m.group(0);		
					if(!linkedFileId.startsWith("docs/")) {
						// Identifiers are compared with the "docs/" prefix, so one is added when
						// the match lacks it.
						linkedFileId = "docs/" + linkedFileId;
					}
					// if href not in allowed links replace beginning of link up to ">" by a span
					if (!allowedLinks.contains(linkedFileId)) {
						// The opening anchor up to the first ">" becomes "<span>", dropping its
						// attributes.
						link = link.replace(link.substring(0, link.indexOf(">") + 1), "<span>");
						linkChanged = true;
						if (tag.endsWith("/>")) {
							// a self-closed link has no end tag, so its added end tag closes the span here
							link = link.replace("</a>", "</span>");
							linkChanged = false;
						}
					}
				}
			}	
		}
		String result = link;
		// Text is only inserted after a start tag that was neither replaced by a span nor fixed.
		if (insertBefore != null && !linkChanged && !linkFixed && isStartTag) {
			result += new String(insertBefore);
		}
		// An end tag closes the current link, so both flags are cleared for the next anchor.
		if (!isStartTag) {
			linkChanged = false;
			linkFixed = false;
		}
		return result;
	}
}
