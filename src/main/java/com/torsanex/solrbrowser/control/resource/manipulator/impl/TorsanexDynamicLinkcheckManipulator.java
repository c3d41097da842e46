/*
 * Turns anchor links whose target document or anchor is not in the search index into plain spans.
 * init sends one query OR-ing a src filter with a docs/ prefix for every link in the manipulator
 * data, then stores each hit's src with its aname values. handleTag rewrites a start tag that is
 * not allowed as a span opening, and the linkChanged flag makes the matching end tag a closing
 * span.
 */
package com.torsanex.solrbrowser.control.resource.manipulator.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.resource.manipulator.IResourceManipulator;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.DynamicLinkcheckManipulator;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIHitItemList;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.model.query.SHIQueryType;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TorsanexDynamicLinkcheckManipulator extends DynamicLinkcheckManipulator implements IResourceManipulator {
	
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(TorsanexDynamicLinkcheckManipulator.class);
	
	/**
	 * Maps a src value such as docs/x.htm to the anchor names that document holds; the list is
	 * empty when a hit has no aname values.
	 */
	private Map<String, List<String>> allowedLinks;
	
	/**
	 * Set when a start tag becomes a span, so the following end tag is rewritten too.
	 */
	private boolean linkChanged = false;
	
	private boolean linkFixed = false;
	
	protected void init() {
		if (config != null) {
			this.encoding = config.getStringEntry(getPropertyPrefix(), PropertieEntry.DOCUMENT_ENCODING);
			this.deleteComment = config.getBooleanEntry(getPropertyPrefix(), PropertieEntry.MANIPULATOR_DELETE_COMMENT);
		}
		comStart = fillSearchChar(commentStart);
		comEnd = fillSearchChar(commentEnd);
		setTagNames(new String[] {"a"});
		List<String> allLinks = data.getAllLinks();
		if (allLinks != null && !allLinks.isEmpty()) {
			SHIFilterQueryContainer fqc = new SHIFilterQueryContainer();
			fqc.setOperator(SHIQueryType.QueryOperator.OR);
			for (String link : data.getAllLinks()) {
				fqc.addFilterQueryEntry(new SHIFilterQuery("src","docs/" + link));
			}
			SHIQuery shiQueryExistingLinks = new SHIQuery();
			shiQueryExistingLinks.setQ("*:*");
			shiQueryExistingLinks.addFq(fqc);
			// Hits beyond the MAX_ROWS limit never enter allowedLinks, so links to them count as
			// not allowed.
			shiQueryExistingLinks.setRows(config.getIntEntry(propertyPrefix, PropertieEntry.MAX_ROWS));
			shiQueryExistingLinks.setStart(0);
			shiQueryExistingLinks.setFields(new String[] {"src", "aname"});
			LOGGER.info("DynamicLinkcheckController::processDynamicLinkcheck shiQuery for existing links:" + shiQueryExistingLinks.toString());
			SHIQueryResults responseExistingLinks = null;
			try {
				responseExistingLinks = searchController.searchWithoutSave(shiQueryExistingLinks);
			} catch (Exception e) {
				LOGGER.error("BBDLFileUnit::processDynamicLinkcheck error occured while sending a query to Solr", e);
				return;
			}
			allowedLinks = new HashMap<String, List<String>>();
			if (responseExistingLinks != null && responseExistingLinks.getHits() != null) {
				SHIHitItemList hits = responseExistingLinks.getHits();
				for(int i = 0; i < hits.size(); i++) {
					String docId = hits.get(i).getFieldValue("src").toString();
					List<String> aname = new ArrayList<String>();
					Object[] anameValues = hits.get(i).getFieldValues("aname");
					if (anameValues != null && anameValues.length > 0) {
						for (int j = 0; j < anameValues.length; j++) {
							aname.add(anameValues[j].toString());
						}
					}
					allowedLinks.put(docId, aname);
				}
			}
		}
		linkChanged = false;
	}
	
	protected String handleTag(String tag, String tagNameLC, boolean isStartTag) {
		String link = tag;
		
		// A self-closing tag is expanded into a start and an end tag, so that both halves can be
		// turned into a span.
		if (link.endsWith("/>")) {
			link = link.replace("/>", "></a>");
			linkFixed = true;
		}
		
		// Only local .htm links are checked; tags without href, without .htm, or containing http
		// are left as they are.
		if (isStartTag && (!link.contains("href") || !link.contains(".htm") || link.contains("http"))) {
			linkFixed = true;
		} else if (linkChanged) {
			link = link.replace("</a>", "</span>");
		} else if (isStartTag) {
			try {
				// Takes the second quoted argument in the href as the file name and the third as
				// the anchor. For example, href="f('a', 'x.htm', 'sec1')" gives fn x.htm and
				// anchor sec1.
				String jsFunction = link.substring(link.indexOf("href=\"") + 6);
				jsFunction = jsFunction.substring(jsFunction.indexOf("'"));
				jsFunction = jsFunction.substring(jsFunction.indexOf(",") + 2);
				String fn = jsFunction.substring(1, jsFunction.indexOf(",") - 1);
				jsFunction = jsFunction.substring(jsFunction.indexOf(",") + 2);
				String anchor = jsFunction.substring(1, jsFunction.lastIndexOf("'"));
				boolean allowed = false;
				// A link with no anchor is allowed if fn matches a key with or without docs/. A
				// link with an anchor is checked only against the anchor list stored under the
				// docs/ key.
				if (allowedLinks.containsKey(fn) || allowedLinks.containsKey("docs/" + fn)) {
					if (StringUtil.isNullOrEmpty(anchor)) {
						allowed = true;
					} else {
						List<String> anchors = allowedLinks.get("docs/" + fn);
						if (anchors != null && !anchors.isEmpty() && anchors.contains(anchor)) {
							allowed = true;
						}
					}
				}
				if (!allowed) {
					// Everything up to the first > becomes <span>, which drops the a tag's
					// attributes.
					link = link.replace(link.substring(0, link.indexOf(">") + 1), "<span>");
					linkChanged = true;
				}
			} catch (Exception e) {
				LOGGER.error("BBDLFileUnit::processDynamicLinkcheck link " + link + "could not be parsed", e);
				link = link.replace(link.substring(0, link.indexOf(">") + 1), "<span>");
				linkChanged = true;
			}
			// A self-closing tag already carries its own </a>, and no separate end tag follows to
			// reset the flag, so it is closed and reset here.
			if (linkChanged && tag.endsWith("/>")) {
				link = link.replace("</a>", "</span>");
				linkChanged = false;
			}
		}
		String out = link;
		if (!isStartTag) {
			linkChanged = false;
			linkFixed = false;
		}
		return out;
	}
	
	/**
	 * overrides according method in TagManipulator to set if content is valid
	 * @return true if content is valid
	 */
	@Override
	protected boolean checkManipulatorData() {
		boolean valid = true;
		valid = super.checkManipulatorData();
		// With no links, the input is copied to the output unchanged and the manipulator reports
		// itself as not valid.
		if (data.getAllLinks() == null || data.getAllLinks().isEmpty()) {
			streamToNext(in, out);
			valid = false;
		}
		return valid;
	}
	
}
