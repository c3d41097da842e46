package com.seldetia.solrbrowser.view.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.seldetia.solrbrowser.start.WebappTestSupport.facade;
import static com.seldetia.solrbrowser.start.WebappTestSupport.getBody;
import static com.seldetia.solrbrowser.start.WebappTestSupport.newSession;

import com.seldetia.solrbrowser.configuration.SolrConfigurationFileProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The search term of the document page is highlighted in the body the resource servlet serves
 * (HighlightingManipulator through ResourceController3's manipulator factories), widened by the
 * search term preprocessors of HIGHLIGHT_SEARCHTERM_PREPROCESSORS.
 */
public class HighlightingJobTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void searchTermIsHighlightedInTheBody() throws Exception {
		// a session of its own: ResourceServlet leaves out the highlighting where the user has text markings on the document
		newSession();
		String body = getBody("/docs/fire/evacuation.html?highlighting=true&q=assembly");
		assertTrue(body, body.contains(">Assembly</"));
		String plain = getBody("/docs/fire/evacuation.html");
		assertFalse(plain, plain.contains(">Assembly</"));

		// a hit of the hitlist passes the search term on to the document page
		String hitlist = getBody("/xhtml/index.jsf?event=newsearch&search=assembly");
		assertTrue(hitlist, hitlist.contains("href=\"document.jsf?event=navigation&amp;q=assembly&amp;docId=docs/fire/evacuation.html\""));
		String page = getBody("/xhtml/document.jsf?event=navigation&docId=docs/fire/evacuation.html&q=assembly");
		assertTrue(page, page.contains("src=\"/solrbrowser/docs/fire/evacuation.html?highlighting=true&amp;q=assembly\""));
	}

	@Test
	public void exactSearchMarksTheWholeTermOnlyAndSynonymsMarkTheirGroup() throws Exception {
		newSession();
		String body = "/docs/fire/extinguishers.html?highlighting=true&q=extinguisher";
		// "extinguisher" also inside "extinguishers"
		assertEquals(8, count(getBody(body), "(?i)>extinguisher</b>"));
		// the document page opened with exactsearch=on (ExactTermPreprocessor)
		getBody("/xhtml/document.jsf?event=navigation&docId=docs/fire/extinguishers.html&q=extinguisher&exactsearch=on");
		assertEquals(1, count(getBody(body), "(?i)>extinguisher</b>"));

		// "lifts, elevators" of the fts core's synonyms.txt (SynonymsPreprocessor)
		newSession();
		String lifts = getBody("/docs/fire/evacuation.html?highlighting=true&q=elevators");
		assertTrue(lifts, lifts.contains("<b>lifts</b>"));
	}

	@Test
	public void configurationFileOfTheCoreNamedInLowerCase() throws Exception {
		newSession();
		getBody("/docs/fire/evacuation.html?highlighting=true&q=elevators");
		File props = folder.newFile("web.properties");
		Files.write(props.toPath(), Arrays.asList("SOLR_CONFIGURATION_PROVIDER_CORE=fts"), StandardCharsets.UTF_8);
		SolrConfigurationFileProvider provider = new SolrConfigurationFileProvider();
		provider.setModelFacade(facade(props));
		assertTrue(provider.retrieveConfigurationFile("synonyms.txt").contains("lifts, elevators"));
	}

	private static int count(String text, String regex) {
		Matcher matcher = Pattern.compile(regex).matcher(text);
		int count = 0;
		while (matcher.find()) {
			count++;
		}
		return count;
	}

}
