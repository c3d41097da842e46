package com.seldetia.solrbrowser.view.textmarker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.seldetia.solrbrowser.start.WebappTestSupport.base;
import static com.seldetia.solrbrowser.start.WebappTestSupport.enc;
import static com.seldetia.solrbrowser.start.WebappTestSupport.getBody;
import static com.seldetia.solrbrowser.start.WebappTestSupport.login;
import static com.seldetia.solrbrowser.start.WebappTestSupport.loginDemo;
import static com.seldetia.solrbrowser.start.WebappTestSupport.newSession;
import static com.seldetia.solrbrowser.start.WebappTestSupport.solrCore;
import static com.seldetia.solrbrowser.start.WebappTestSupport.submit;

import com.seldetia.solrbrowser.start.WebappTestSupport;
import com.seldetia.solrbrowser.util.impl.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.common.SolrInputDocument;
import org.junit.Test;

/**
 * /textmarker saves the markings of a sample document (document found by its tree alias), lists
 * them by document, the body of the document carries them (TextmarkerInfoManipulator), saving
 * an empty list removes them and a delete removes one marking by its id; the text-marker page
 * (xhtml/user/textmarker.jsf) exports them as a zip, imports such a zip for another user and finds
 * the markings of a changed document.
 */
public class TextmarkerJobTest {

	private static final String MARKING = "[[\"span\",\"Check the pressure gauge\",\"/html/body/p[1]\",\"0\",\"24\","
			+ "\"\",\"\",\"\",\"monthly\",\"yellow\",\"1\",\"0\",\"\",\"\"]]";

	private static final String PAGE = "/xhtml/user/textmarker.jsf";

	@Test
	public void savedMarkingIsListedShownInTheBodyAndRemoved() throws Exception {
		assertEquals("\u0001", getBody("/textmarker?action=save&alias=kit&markerInfo=" + URLEncoder.encode(MARKING, StandardCharsets.UTF_8.name())));
		assertEquals(MARKING, getBody("/textmarker?markersdoc=docs/firstaid/kit.html"));
		String body = getBody("/docs/firstaid/kit.html");
		assertTrue(body, body.contains("<div class=\"documentDisplay\" data-textmarker-info=\"" + MARKING.replace("\"", "&quot;") + "\" >"));

		assertEquals("\u0001", getBody("/textmarker?action=save&alias=kit&markerInfo=%5B%5D"));
		assertEquals("[]", getBody("/textmarker?markersdoc=docs/firstaid/kit.html"));
		body = getBody("/docs/firstaid/kit.html");
		assertTrue(body, body.contains("<div class=\"documentDisplay\" data-textmarker-info=\"[]\" >"));
	}

	@Test
	public void deleteRemovesTheMarkingOfItsIdInItsDocument() throws Exception {
		newSession();
		loginDemo();
		save("evacuation", marking("Leave the building", "1"), marking("assembly point", "2"));
		save("extinguishers", marking("carbon dioxide", "1"));

		assertEquals("\u0001", getBody("/textmarker?action=delete&docId=docs/fire/evacuation.html&markerId=1"));
		String evacuation = getBody("/textmarker?markersdoc=docs/fire/evacuation.html");
		assertFalse(evacuation, evacuation.contains("Leave the building"));
		assertTrue(evacuation, evacuation.contains("assembly point"));
		assertTrue(getBody("/textmarker?markersdoc=docs/fire/extinguishers.html").contains("carbon dioxide"));
	}

	@Test
	public void exportedZipIsRefusedAsTextAndMergedForOneDocumentByAnotherUser() throws Exception {
		newSession();
		loginDemo();
		save("evacuation", marking("assembly point", "1"));
		save("extinguishers", marking("carbon dioxide", "1"));
		byte[] zip = getBytes(PAGE + "?action=export");
		String xml = entry(zip, "textmarker.xml");
		assertTrue(xml, xml.contains("marked_text=\"assembly point\"") && xml.contains("marked_text=\"carbon dioxide\""));

		newSession();
		login("sample", "sample");
		save("evacuation");
		save("extinguishers");
		String refused = upload("notes.txt", "text/plain", "no zip".getBytes(StandardCharsets.UTF_8));
		assertTrue(refused, refused.contains("<p id=\"importError\">Bitte geben Sie eine ZIP-Datei an!</p>"));
		String picked = upload("markerexport_demo.zip", "application/zip", zip);
		assertTrue(picked, picked.contains("value=\"docs/fire/evacuation.html\"") && picked.contains("value=\"docs/fire/extinguishers.html\""));
		assertTrue(picked, picked.contains("> Evacuation Plan</label>") && picked.contains("> Fire Extinguishers</label>"));

		submit(PAGE, "merge", "merge:submit", "merge:documents", "docs/fire/evacuation.html");
		assertTrue(getBody("/textmarker?markersdoc=docs/fire/evacuation.html").contains("assembly point"));
		assertEquals("[]", getBody("/textmarker?markersdoc=docs/fire/extinguishers.html"));
	}

	@Test
	public void checkListsTheDocumentWhoseMarkedTextIsGone() throws Exception {
		newSession();
		loginDemo();
		save("extinguishers", marking("carbon dioxide", "1"));
		save("reporting", marking("accident report form", "1"));
		assertTrue(getBody("/textmarker?markersdoc=docs/fire/extinguishers.html").contains("carbon dioxide"));
		byte[] original = Files.readAllBytes(Paths.get("src/main/resources/solr/sample/ddb/docs/fire/extinguishers.html"));
		try (SolrClient ddb = new HttpSolrClient.Builder(solrCore("ddb")).build()) {
			try {
				putDocument(ddb, new String(original, StandardCharsets.UTF_8).replace("arbon dioxide", "O2").getBytes(StandardCharsets.UTF_8));
				newSession();
				loginDemo();
				String page = getBody(PAGE + "?action=check");
				assertTrue(page, page.contains("<p id=\"changed\">Some of your documents have changed"));
				assertTrue(page, page.contains("docId=docs/fire/extinguishers.html\">Fire Extinguishers</a>"));
				assertFalse(page, page.contains("docId=docs/firstaid/reporting.html"));
			} finally {
				putDocument(ddb, original);
			}
		}
	}

	@Test
	public void checkAllPlacesTheSecondMarkingOfAParagraphAfterTheFirst() throws Exception {
		newSession();
		loginDemo();
		save("evacuation", marking("car park", "1"), marking("floor warden", "2"));
		getBody(PAGE + "?action=forcecheck");
		// the first marking splits the text of the paragraph in three nodes, so the second lies in the third
		String markers = getBody("/textmarker?markersdoc=docs/fire/evacuation.html");
		assertTrue(markers, markers.contains("\"car park\",\"1:1:0:6:0\"") && markers.contains("\"floor warden\",\"1:1:0:6:2\""));
	}

	@Test
	public void aSessionThatReadTheMarkerFileHalfWrittenKeepsItsMarkingsOnItsNextSave() throws Exception {
		newSession();
		loginDemo();
		save("evacuation", marking("assembly point", "1"));
		// demo's marker file below textmarker.xml.dir (%TEMP%/solrbrowser/textmarker/), in the folder of demo
		Path xml;
		try (Stream<Path> files = Files.walk(Paths.get(FileUtil.getTempDir(), "solrbrowser", "textmarker"))) {
			xml = files.filter(p -> p.endsWith(Paths.get("demo", "textmarker.xml"))).findFirst().get();
		}
		byte[] whole = Files.readAllBytes(xml);

		// a new session of demo reads the file while another one is writing it: no markings, as before
		Files.write(xml, Arrays.copyOf(whole, 60));
		try {
			newSession();
			loginDemo();
			assertEquals("[]", getBody("/textmarker?markersdoc=docs/fire/evacuation.html"));
		} finally {
			Files.write(xml, whole);
		}
		save("extinguishers", marking("carbon dioxide", "1"));

		assertTrue(getBody("/textmarker?markersdoc=docs/fire/extinguishers.html").contains("carbon dioxide"));
		String evacuation = getBody("/textmarker?markersdoc=docs/fire/evacuation.html");
		assertTrue(evacuation, evacuation.contains("assembly point"));
		save("evacuation");
		save("extinguishers");
	}

	/** One marking as the JSON array that /textmarker saves (text, its place, neighbours, style, highlight id, ...). */
	private static String marking(String text, String id) {
		return "[\"span\",\"" + text + "\",\"1:2:1:3:0\",\"0\",\"" + text.length() + "\",\"\",\"\",\"\",\"\",\"yellow\",\"" + id + "\",\"1\",\"\",\"\"]";
	}

	/** Saves the markings of the document of the tree alias through /textmarker (none: removes them). */
	private static void save(String alias, String... markings) throws Exception {
		assertEquals("\u0001", getBody("/textmarker?action=save&alias=" + alias + "&markerInfo=" + enc("[" + String.join(",", markings) + "]")));
	}

	private static void putDocument(SolrClient ddb, byte[] body) throws Exception {
		SolrInputDocument doc = new SolrInputDocument();
		doc.addField("id", "docs/fire/extinguishers.html");
		doc.addField("binary", body);
		doc.addField("filename", "extinguishers.html");
		ddb.add(doc);
		ddb.commit();
	}

	private static String entry(byte[] zip, String name) throws Exception {
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				if (entry.getName().equals(name)) {
					return new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
			}
		}
		return "";
	}

	private static byte[] getBytes(String path) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(base() + path).openConnection();
		assertEquals(200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream()) {
			return in.readAllBytes();
		}
	}

	/** Sends a file with the upload form of the text-marker page, as a browser does; returns the page it answers. */
	private static String upload(String fileName, String contentType, byte[] content) throws Exception {
		WebappTestSupport.Response answer = WebappTestSupport.upload(PAGE, "upload", "upload:submit", "upload:file", fileName,
				contentType, content);
		assertEquals(answer.toString(), 200, answer.status);
		return answer.body;
	}
}
