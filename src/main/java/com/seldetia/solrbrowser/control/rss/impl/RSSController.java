/*
 * Loads the RSS news once per controller: loadRSSItems reads the link file, readFeed fetches each
 * feed by URL or from disk, and parseItems turns the feed XML into RSSItem objects through text
 * and parseDate. The items and the loaded flag form the only state; once the flag is set, later
 * calls return at once, so the feeds are never read again for that controller. A feed that cannot
 * be read or parsed adds no items but does not stop the other feeds.
 */
package com.seldetia.solrbrowser.control.rss.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.rss.IRSSController;
import com.seldetia.solrbrowser.model.rss.RSSItem;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.util.impl.SHIUrlConnUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.io.StringReader;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpSession;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads the RSS news from the feeds listed in the file RSS_LINK_FILE: one feed a line, an http(s)
 * URL or a file path; empty lines and lines starting with # are skipped. The items of all feeds
 * are kept in feed order. Holds the items of its user, so it lives in the session.
 */
public class RSSController extends Controller implements IRSSController {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(RSSController.class);

	private List<RSSItem> items = new ArrayList<RSSItem>();

	/**
	 * Set after every load attempt, even with no link file or only failing feeds, so a failed load
	 * is not retried.
	 */
	private boolean loaded = false;

	@Override
	public boolean getIsRSSItemsLoaded() {
		return loaded;
	}

	@Override
	public void loadRSSItems(HttpSession session) {
		if (loaded) {
			return;
		}
		// Items are gathered in a local list and assigned at the end, so getItems keeps returning
		// the previous list while a load runs.
		List<RSSItem> loadedItems = new ArrayList<RSSItem>();
		String linkFile = getConfiguration().getStringEntry(getPropertyPrefix(), PropertieEntry.RSS_LINK_FILE);
		if (!FileUtil.exists(linkFile)) {
			LOGGER.warn("no RSS link file " + linkFile);
		} else {
			// Accepts both "\n" and "\r\n" line endings.
			for (String line : FileUtil.getFileContent(linkFile).split("\\r?\\n")) {
				String feed = line.trim();
				if (feed.isEmpty() || feed.startsWith("#")) {
					continue;
				}
				loadedItems.addAll(readFeed(feed));
			}
		}
		items = loadedItems;
		loaded = true;
	}

	private List<RSSItem> readFeed(String feed) {
		String content = feed.matches("(?i)https?://.*") ? SHIUrlConnUtil.getURLContentAsString(feed) : FileUtil.getFileContent(feed);
		if (StringUtil.isNullOrEmpty(content, true)) {
			LOGGER.warn("RSS feed " + feed + " couldn't be read");
			return new ArrayList<RSSItem>();
		}
		// Any parse failure is caught here, so one malformed feed yields an empty list instead of
		// ending the whole load.
		try {
			return parseItems(content);
		} catch (Exception e) {
			LOGGER.error("RSS feed " + feed + " couldn't be parsed", e);
			return new ArrayList<RSSItem>();
		}
	}

	/**
	 * The item elements of an RSS 2.0 feed.
	 */
	static List<RSSItem> parseItems(String content) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		// A feed containing a DOCTYPE declaration is rejected by the parser and so adds no items.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(new InputSource(new StringReader(content)));

		List<RSSItem> result = new ArrayList<RSSItem>();
		// Finds item elements at any depth of the document, not only under channel.
		NodeList nodes = doc.getElementsByTagName("item");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element element = (Element) nodes.item(i);
			RSSItem item = new RSSItem();
			item.setTitle(text(element, "title"));
			item.setLink(text(element, "link"));
			item.setDescription(text(element, "description"));
			item.setPubDate(parseDate(text(element, "pubDate")));
			result.add(item);
		}
		return result;
	}

	private static String text(Element element, String name) {
		NodeList children = element.getElementsByTagName(name);
		// Takes the first matching descendant and its whole text content, trimmed; returns null
		// when the element is missing.
		return children.getLength() == 0 ? null : children.item(0).getTextContent().trim();
	}

	private static Date parseDate(String pubDate) {
		if (StringUtil.isNullOrEmpty(pubDate, true)) {
			return null;
		}
		try {
			// Only RFC 1123 dates, the RSS 2.0 form, are read; any other format is logged and
			// leaves the date null.
			return Date.from(ZonedDateTime.parse(pubDate, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant());
		} catch (DateTimeParseException e) {
			LOGGER.warn("RSS date " + pubDate + " couldn't be read");
			return null;
		}
	}

	@Override
	public List<RSSItem> getItems() {
		return items;
	}
}
