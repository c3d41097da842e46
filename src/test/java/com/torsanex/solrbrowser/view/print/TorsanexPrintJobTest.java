package com.torsanex.solrbrowser.view.print;

import static org.junit.Assert.assertTrue;
import static com.seldetia.solrbrowser.start.WebappTestSupport.getBody;

import com.seldetia.solrbrowser.control.printmanager.impl.PrintManagerDocGenController;
import com.seldetia.solrbrowser.start.WebappTestSupport;
import com.seldetia.solrbrowser.view.printmanager.PrintJobTest;
import com.torsanex.solrbrowser.control.print.impl.TorsanexPrintPostProcessor;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

/**
 * The customer's print (xhtml/extras/torsanexprint.jsf, torsanexPrintmanagerBB): the documents of a tree entry
 * as one Word export, its footnotes listed at the end by TorsanexPrintPostProcessor. The trial period in force
 * withholds it: the page answers a refusal, not logged in and logged in; the export is checked below the page.
 */
public class TorsanexPrintJobTest {

	/**
	 * The "+" is the URL-encoded space of the option value "DOCX exportieren".
	 */
	private static final String PAGE = "/xhtml/extras/torsanexprint.jsf?alias=fire&printOption=DOCX+exportieren";

	@Test
	public void printIsRefusedUnderTheTrialPeriod() throws Exception {
		// A new session makes the first refusal apply to a user who is not logged in; the second
		// one applies after the demo login.
		WebappTestSupport.newSession();
		assertRefused(getBody(PAGE));
		WebappTestSupport.loginDemo();
		assertRefused(getBody(PAGE));
	}

	private static void assertRefused(String page) {
		// The refusal text must be present and the export element absent, so a page showing both
		// fails.
		assertTrue(page, page.contains("<p id=\"refused\">Printing is not available.</p>") && !page.contains("id=\"export\""));
	}

	@Test
	public void chapterIsExportedWithItsFootnotesListedAtTheEnd() throws Exception {
		// torsanexPrintManagerDocGenController as faces/auth.xml wires it: printManagerDocGenController's beans
		// and the customer's post processor
		PrintManagerDocGenController print = PrintJobTest.printManagerDocGenController();
		print.setPostProcessors(Arrays.asList(new TorsanexPrintPostProcessor()));
		print.setHtmlDocuments(Arrays.asList("docs/fire/evacuation.html", "docs/fire/extinguishers.html"));
		// Whitespace runs are collapsed to one space, so the checks below do not depend on line
		// breaks or indentation in the export.
		String docx = new String(Files.readAllBytes(Paths.get(print.generateDocxDoc())), StandardCharsets.UTF_8).replaceAll("\\s+", " ");
		assertTrue(docx, docx.contains("Evacuation Plan") && docx.contains("Fire Extinguishers"));
		// the footnote text leaves the paragraph for the list at the end
		assertTrue(docx, docx.contains("two metres<span class=\"footnote\"><span class=\"fnid\">1</span></span> and never"));
		assertTrue(docx, docx.contains("<div class=\"footnotesContainerTitle\"> Fußnoten: </div>"));
		assertTrue(docx, docx.contains("<div class=\"footnoteFirstCol\"> 1 </div> <div class=\"footnoteSecondCol\"> From a burning liquid keep at least three metres. </div>"));
	}

	@Test
	public void secondExportOfTheSessionListsTheFootnotesAgain() throws Exception {
		// the post processor is a session bean: one instance serves every export of the session
		PrintManagerDocGenController print = PrintJobTest.printManagerDocGenController();
		print.setPostProcessors(Arrays.asList(new TorsanexPrintPostProcessor()));
		print.setHtmlDocuments(Arrays.asList("docs/fire/extinguishers.html"));
		// The first export's result is discarded; the same controller and post processor then
		// export again.
		print.generateDocxDoc();
		String docx = new String(Files.readAllBytes(Paths.get(print.generateDocxDoc())), StandardCharsets.UTF_8).replaceAll("\\s+", " ");
		// The second export still lists footnote 1, so no footnote state from the first export
		// carries over.
		assertTrue(docx, docx.contains("<div class=\"footnoteFirstCol\"> 1 </div>"));
	}
}
