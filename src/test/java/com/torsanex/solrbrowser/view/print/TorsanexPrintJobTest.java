package com.torsanex.solrbrowser.view.print;

import static org.junit.Assert.assertTrue;
import static com.seldetia.solrbrowser.start.WebappTestSupport.getBody;

import com.seldetia.solrbrowser.start.WebappTestSupport;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The customer's print (xhtml/extras/torsanexprint.jsf, torsanexPrintmanagerBB): the documents of a tree entry
 * as one Word export, its footnotes listed at the end by TorsanexPrintPostProcessor.
 */
public class TorsanexPrintJobTest {

	@Test
	public void chapterIsExportedWithItsFootnotesListedAtTheEnd() throws Exception {
		WebappTestSupport.newSession();
		String page = getBody("/xhtml/extras/torsanexprint.jsf?alias=fire&printOption=DOCX+exportieren");
		Matcher export = Pattern.compile("<p id=\"export\">([^<]+\\.docx)</p>").matcher(page);
		assertTrue(page, export.find());
		String docx = new String(Files.readAllBytes(Paths.get(export.group(1))), StandardCharsets.UTF_8).replaceAll("\\s+", " ");
		assertTrue(docx, docx.contains("Evacuation Plan") && docx.contains("Fire Extinguishers"));
		// the footnote text leaves the paragraph for the list at the end
		assertTrue(docx, docx.contains("two metres<span class=\"footnote\"><span class=\"fnid\">1</span></span> and never"));
		assertTrue(docx, docx.contains("<div class=\"footnotesContainerTitle\"> Fußnoten: </div>"));
		assertTrue(docx, docx.contains("<div class=\"footnoteFirstCol\"> 1 </div> <div class=\"footnoteSecondCol\"> From a burning liquid keep at least three metres. </div>"));
	}
}
