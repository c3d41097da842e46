package com.seldetia.solrbrowser.view.printmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;

import com.seldetia.solrbrowser.start.WebappTestSupport;
import com.seldetia.solrbrowser.util.impl.FileUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * Print and export through the running webapp (extras.xml beans, pages xhtml/extras/print*.xhtml,
 * PrintDocumentServlet on /printdocument); PDFs are made by wkhtmltopdf (Debian package wkhtmltopdf).
 */
public class PrintJobTest {

	@Test
	public void hitListIsPrintedAsTextOfTheLastSearch() throws Exception {
		ok("/xhtml/index.jsf?event=newsearch&search=fire");
		String text = ok("/xhtml/extras/print.jsf?format=txt&startPrint=1&rowsPrint=10");
		assertTrue(text, text.contains("Fire Extinguishers\tdocs/fire/extinguishers.html"));
		assertTrue(text, text.startsWith("1\t"));
	}

	@Test
	public void postedHtmlBecomesAPdfDownload() throws Exception {
		// the servlet reads a JSON body
		WebappTestSupport.Response answer = WebappTestSupport.post("/printdocument",
				"{\"printDocument\": \"<html><body><h1>Print me</h1></body></html>\"}", "application/json");
		assertEquals(answer.toString(), 200, answer.status);
		assertTrue(answer.body, answer.body.contains("\"result\":\"success\""));
		assertPdf(ok("/xhtml/extras/printdownload.jsf"));
	}

	@Test
	public void postWithoutDocumentIsRefused() throws Exception {
		WebappTestSupport.Response answer = WebappTestSupport.post("/printdocument", "{\"other\": \"1\"}",
				"application/json");
		assertEquals(answer.toString(), 400, answer.status);
	}

	@Test
	public void queuedDocumentIsPrintedAsPdf() throws Exception {
		ok("/xhtml/extras/printmanager.jsf?action=reset");
		String queue = ok("/xhtml/extras/printmanager.jsf?action=add&title=Extinguishers&docId=docs/fire/extinguishers.html");
		assertTrue(queue, queue.contains("<li>Extinguishers (docs/fire/extinguishers.html)</li>"));
		ok("/xhtml/extras/printmanager.jsf?action=pdf");
		assertPdf(ok("/xhtml/extras/printdownload.jsf"));
	}

	@Test
	public void printClearsOnlyOldPrintWorkFolders() throws Exception {
		// older than a minute: the work folder print_<id> goes, a folder that only has "print" in its path stays
		Path old = Files.createDirectories(Paths.get(FileUtil.getTempDir(), "print_jobtestold"));
		Path kept = Files.createDirectories(Paths.get(FileUtil.getTempDir(), "jobtest", "printmanager"));
		for (File dir : new File[] { old.toFile(), kept.toFile() }) {
			assertTrue(dir.setLastModified(System.currentTimeMillis() - 10 * 60 * 1000));
		}
		ok("/xhtml/extras/printmanager.jsf?action=reset");
		ok("/xhtml/extras/printmanager.jsf?action=add&title=Extinguishers&docId=docs/fire/extinguishers.html");
		ok("/xhtml/extras/printmanager.jsf?action=html");
		assertFalse(Files.exists(old));
		assertTrue(Files.exists(kept));
	}

	@Test
	public void wordExportRunsWithTheRefusedAsposeLicence() throws Exception {
		// the Aspose stand-in refuses every licence; the export goes on as the code does without one
		ok("/xhtml/extras/printmanager.jsf?action=reset");
		ok("/xhtml/extras/printmanager.jsf?action=add&title=Evacuation&docId=docs/fire/evacuation.html");
		String page = ok("/xhtml/extras/printmanager.jsf?action=docx");
		assertTrue(page, page.matches("(?s).*<p id=\"export\">[^<]+\\.docx</p>.*"));
		String docx = ok("/xhtml/extras/printdownload.jsf?file=export");
		assertTrue(docx, docx.contains("Evacuation"));
	}

	private static void assertPdf(String body) {
		assertTrue(body.length() > 20 ? body.substring(0, 20) : body, body.startsWith("%PDF-"));
	}

	private static String ok(String path) throws Exception {
		WebappTestSupport.Response response = WebappTestSupport.get(path);
		assertEquals(response.toString(), 200, response.status);
		return response.body;
	}
}
