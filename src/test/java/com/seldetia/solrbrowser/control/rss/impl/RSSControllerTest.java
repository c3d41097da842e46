/*
 * Writes an RSS 2.0 feed, a link file that lists it and a web.properties pointing at the link file
 * into a temporary folder, then loads the feed through RSSController. After the feed file is
 * deleted, a second load still shows both items, so the controller does not read its feeds again.
 */
package com.seldetia.solrbrowser.control.rss.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.model.rss.RSSItem;
import com.seldetia.solrbrowser.start.WebappTestSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RSSControllerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void loadsTheItemsOfTheListedFeedsOnce() throws Exception {
		File feed = folder.newFile("news.xml");
		Files.write(feed.toPath(), Arrays.asList("<?xml version=\"1.0\" encoding=\"UTF-8\"?>",
				"<rss version=\"2.0\"><channel><title>News</title>",
				"<item><title>Neue Urteile</title><link>http://example.org/1</link><description>Zwei Urteile</description>",
				"<pubDate>Tue, 02 Jan 2024 10:00:00 GMT</pubDate></item>",
				"<item><title>Update</title><link>http://example.org/2</link></item></channel></rss>"), StandardCharsets.UTF_8);
		File links = folder.newFile("rssdocs.txt");
		// The link file has a comment line and a blank line before the path, yet the test expects
		// exactly the feed's two items.
		Files.write(links.toPath(), Arrays.asList("# feeds", "", feed.getAbsolutePath()), StandardCharsets.UTF_8);
		File props = folder.newFile("web.properties");
		// Backslashes are turned into slashes because a properties file treats a backslash as an
		// escape character, which would break a Windows path.
		Files.write(props.toPath(), Arrays.asList("RSS_LINK_FILE=" + links.getAbsolutePath().replace("\\", "/")), StandardCharsets.UTF_8);
		ModelFacade facade = WebappTestSupport.facade(props);
		RSSController rss = new RSSController();
		rss.setModelFacade(facade);

		assertFalse(rss.getIsRSSItemsLoaded());
		rss.loadRSSItems(null);
		assertTrue(rss.getIsRSSItemsLoaded());
		// The second item has no description and no pubDate, and it still counts.
		assertEquals(2, rss.getItems().size());
		RSSItem first = rss.getItems().get(0);
		assertEquals("Neue Urteile", first.getTitle());
		assertEquals("http://example.org/1", first.getLink());
		assertEquals("Zwei Urteile", first.getDescription());
		// These epoch milliseconds are the first item's pubDate read as GMT.
		assertEquals(new Date(1704189600000L), first.getPubDate());

		Files.delete(feed.toPath());
		// The feed file is gone, so two items can only mean the earlier list was kept.
		rss.loadRSSItems(null);
		assertEquals(2, rss.getItems().size());
	}
}
