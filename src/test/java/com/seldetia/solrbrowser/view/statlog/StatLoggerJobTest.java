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
import org.junit.Test;

/**
 * Statistics through xhtml/extras/stats.xhtml: a hit list and a click on one of its hits each write one
 * STATISTIC line of the 001 logger (caught here by an appender on the statistics logger).
 */
public class StatLoggerJobTest {

	@Test
	public void hitlistAndDocViewWriteStatLines() throws Exception {
		WebappTestSupport.newSession();
		List<String> lines = new CopyOnWriteArrayList<>();
		Logger logger = (Logger) ShiLoggerFactory.getLogger(StatisticLoggerImpl.class).getLogger();
		AbstractAppender appender = new AbstractAppender("statLines", null, null, true, Property.EMPTY_ARRAY) {
			@Override
			public void append(LogEvent event) {
				if (event.getMarker() != null && "STATISTIC".equals(event.getMarker().getName())) {
					lines.add(event.getMessage().getFormattedMessage());
				}
			}
		};
		appender.start();
		Level level = logger.getLevel();
		logger.addAppender(appender);
		logger.setLevel(Level.ALL);
		try {
			get("?search=fire&searchMaskName=simple");
			assertEquals(lines.toString(), 1, lines.size());
			assertTrue(lines.get(0), lines.get(0).contains("\"type\":\"HITLIST\""));
			assertTrue(lines.get(0), lines.get(0).contains("\"searchfields.search\":\"fire\""));

			get("?docId=docs/fire/extinguishers.html&from=hitlist&hitPos=2");
			assertEquals(lines.toString(), 2, lines.size());
			assertTrue(lines.get(1), lines.get(1).contains("\"docId\":\"docs/fire/extinguishers.html\""));
			assertTrue(lines.get(1), lines.get(1).contains("\"hitClickPos\":2"));
		} finally {
			logger.removeAppender(appender);
			logger.setLevel(level);
		}
	}

	private static void get(String query) throws Exception {
		WebappTestSupport.Response response = WebappTestSupport.get("/xhtml/extras/stats.jsf" + query);
		assertEquals(response.toString(), 200, response.status);
	}
}
