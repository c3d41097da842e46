/*
 * Captures what the statistics logger writes during each test. Before each test an appender is
 * attached and the level opened to ALL, and after each test both are undone. Each test then
 * requests the stats page with a query and checks how many STATISTIC lines were caught and which
 * JSON fields they carry.
 */
package com.seldetia.solrbrowser.view.statlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.statlog.impl.StatisticLoggerImpl;
import com.seldetia.solrbrowser.start.WebappTestSupport;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Statistics through xhtml/extras/stats.xhtml: a hit list, a click on one of its hits and a chosen suggestion each
 * write one STATISTIC line of the 001 logger (caught here by an appender on the statistics logger).
 */
public class StatLoggerJobTest {

	/**
	 * A copy-on-write list, because the appender may fill it from threads other than the test
	 * thread that reads it.
	 */
	private final List<String> lines = new CopyOnWriteArrayList<>();
	private final AbstractAppender appender = new AbstractAppender("statLines", null, null, true, Property.EMPTY_ARRAY) {
		@Override
		public void append(LogEvent event) {
			// Only events with a marker named STATISTIC are kept, so the size checks below count
			// statistic lines and nothing else this logger writes.
			if (event.getMarker() != null && "STATISTIC".equals(event.getMarker().getName())) {
				lines.add(event.getMessage().getFormattedMessage());
			}
		}
	};
	private Logger logger;
	private Level level;

	@Before
	public void catchStatLines() throws Exception {
		WebappTestSupport.newSession();
		logger = (Logger) ShiLoggerFactory.getLogger(StatisticLoggerImpl.class).getLogger();
		appender.start();
		// The level is saved before it is raised so that release can restore it; without ALL,
		// lines below the configured level would never reach the appender.
		level = logger.getLevel();
		logger.addAppender(appender);
		logger.setLevel(Level.ALL);
	}

	@After
	public void release() {
		// The logger is shared, so the appender must come off; otherwise later tests would keep
		// adding to this test's list.
		logger.removeAppender(appender);
		logger.setLevel(level);
	}

	@Test
	public void hitlistAndDocViewWriteStatLines() throws Exception {
		get("?search=fire&searchMaskName=simple");
		assertEquals(lines.toString(), 1, lines.size());
		assertTrue(lines.get(0), lines.get(0).contains("\"type\":\"HITLIST\""));
		assertTrue(lines.get(0), lines.get(0).contains("\"searchfields.search\":\"fire\""));

		get("?docId=docs/fire/extinguishers.html&from=hitlist&hitPos=2");
		assertEquals(lines.toString(), 2, lines.size());
		assertTrue(lines.get(1), lines.get(1).contains("\"docId\":\"docs/fire/extinguishers.html\""));
		assertTrue(lines.get(1), lines.get(1).contains("\"hitClickPos\":2"));
	}

	@Test
	public void chosenSuggestionWritesStatLine() throws Exception {
		get("?autoSuggestSelect=fire%20exit");
		assertEquals(lines.toString(), 1, lines.size());
		assertTrue(lines.get(0), lines.get(0).contains("\"type\":\"AUTOSUGGESTSELECT\""));
		assertTrue(lines.get(0), lines.get(0).contains("\"autoSuggestSelect\":\"fire exit\""));
	}

	private static void get(String query) throws Exception {
		WebappTestSupport.Response response = WebappTestSupport.get("/xhtml/extras/stats.jsf" + query);
		assertEquals(response.toString(), 200, response.status);
	}
}
