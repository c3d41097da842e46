/*
 * Unit tests for two indexer field processors. Each processor is fed one value at a time, with a
 * source field name, a target field name and the value, and writes into a SolrInputDocument. The
 * config helper writes the given properties text to a temporary file and serves it through a
 * FileSourceProvider. So each test states only the settings it needs.
 */
package com.seldetia.solrbrowser.wordpress.control.indexer.fieldprocesssor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.seldetia.solrbrowser.configuration.manager.impl.ConfigurationServiceImpl;
import com.seldetia.solrbrowser.configuration.sourceprovider.impl.FileSourceProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.solr.common.SolrInputDocument;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WordpressFieldMappingTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ConfigurationServiceImpl config(String properties) throws Exception {
		File props = tmp.newFile();
		Files.write(props.toPath(), properties.getBytes(StandardCharsets.UTF_8));
		ConfigurationServiceImpl config = new ConfigurationServiceImpl();
		config.setSingleSourceProvider(new FileSourceProvider(props.getPath()));
		return config;
	}

	@Test
	public void repeatedValuesBecomeMultivaluedUnlessForcedSingle() throws Exception {
		DefaultFieldProcessor processor = new DefaultFieldProcessor();
		// Only the target field title is listed as forced single.
		processor.setConfig(config("WORDPRESS_FORCE_SINGLE_VALUE_FIELDS=title\n"));
		SolrInputDocument doc = new SolrInputDocument();

		processor.process(doc, "tags_name", "keywords", "a");
		processor.process(doc, "tags_name", "keywords", "b");
		processor.process(doc, "title_rendered", "title", "First");
		// This second value for title comes from a different source field but the same target. As
		// the assertion below shows, it is dropped: it is neither appended nor put in place of the
		// first.
		processor.process(doc, "title_raw", "title", "Second");

		// Without the setting, the second value under keywords makes the field multivalued, in
		// arrival order.
		assertEquals(Arrays.asList("a", "b"), doc.getFieldValues("keywords"));
		assertEquals(Arrays.asList("First"), doc.getFieldValues("title"));
	}

	@Test
	public void dateFieldsAreFormattedWithSideFields() throws Exception {
		DateFieldProcessor processor = new DateFieldProcessor();
		processor.setConfig(config("WORDPRESS_DATE_FIELDS=date\nWORDPRESS_DATE_FIELD_INPUT_PATTERN=yyyy-MM-dd\n"));
		SolrInputDocument doc = new SolrInputDocument();

		// The source field date is listed, so the value comes back as an ISO instant at midnight
		// UTC. Side fields named after the target pubdate are added: month and year,
		// pubdate_string with the input unchanged, and pubdate_formatted as day, German month name
		// and year.
		assertEquals("2019-03-05T00:00:00Z", processor.process(doc, "date", "pubdate", "20190305"));
		assertEquals("März", doc.getFieldValue("month"));
		assertEquals("2019", doc.getFieldValue("year"));
		assertEquals("20190305", doc.getFieldValue("pubdate_string"));
		assertEquals("05. März 2019", doc.getFieldValue("pubdate_formatted"));

		// fields not listed as date fields pass unchanged
		assertEquals("20190305", processor.process(doc, "modified", "modified", "20190305"));
		// An empty value in a date field gives null.
		assertNull(processor.process(doc, "date", "pubdate", ""));
	}
}
