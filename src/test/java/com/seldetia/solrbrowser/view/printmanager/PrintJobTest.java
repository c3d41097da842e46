package com.seldetia.solrbrowser.view.printmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.seldetia.solrbrowser.configuration.environmentprovider.impl.EnvironmentProvider;
import com.seldetia.solrbrowser.configuration.manager.impl.ConfigurationServiceImpl;
import com.seldetia.solrbrowser.configuration.replacementprovider.IReplacementProvider;
import com.seldetia.solrbrowser.configuration.replacementprovider.impl.DefaultReplacementProvider;
import com.seldetia.solrbrowser.control.paramcontainer.impl.ParamContainerController;
import com.seldetia.solrbrowser.control.printmanager.impl.PrintManagerDocGenController;
import com.seldetia.solrbrowser.dataprovider.impl.TempDocDataProviderImpl;
import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.model.paramcontainer.impl.ParamContainer;
import com.seldetia.solrbrowser.start.WebappTestSupport;
import com.seldetia.solrbrowser.util.impl.FileUtil;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * Print and export (extras.xml beans, pages xhtml/extras/print*.xhtml, PrintDocumentServlet on /printdocument).
 * The trial period in force withholds printing: each print page answers a refusal, not logged in and logged in.
 * What the print manager makes (PDFs by wkhtmltopdf, Debian package wkhtmltopdf; the Word export) is checked
 * below the page, through printManagerDocGenController as extras.xml wires it.
 */
public class PrintJobTest {

	private static final String REFUSED = "<p id=\"refused\">Printing is not available.</p>";

	@Test
	public void printPagesRefuseUnderTheTrialPeriod() throws Exception {
		WebappTestSupport.newSession();
		assertPrintRefused();
		WebappTestSupport.loginDemo();
		assertPrintRefused();
	}

	private static void assertPrintRefused() throws Exception {
		ok("/xhtml/index.jsf?event=newsearch&search=fire");
		// print.jsf with a document named, so that the trial period, not a missing document, refuses
		for (String page : new String[] {
				"/xhtml/extras/printmanager.jsf?action=add&title=Kit&docId=docs/firstaid/kit.html",
				"/xhtml/extras/printmanager.jsf?action=pdf", "/xhtml/extras/printdownload.jsf",
				"/xhtml/extras/print.jsf?format=txt&startPrint=1&rowsPrint=10&docId=docs/fire/extinguishers.html",
				"/xhtml/extras/print.jsf?format=pdf&docId=docs/fire/extinguishers.html" }) {
			String body = ok(page);
			assertTrue(page + "\n" + body, body.contains(REFUSED) && !body.contains("<li>"));
		}
	}

	@Test
	public void postWithoutDocumentIsRefused() throws Exception {
		WebappTestSupport.Response answer = WebappTestSupport.post("/printdocument", "{\"other\": \"1\"}",
				"application/json");
		assertEquals(answer.toString(), 400, answer.status);
	}

	@Test
	public void queuedDocumentsArePrintedAsPdfAndWord() throws Exception {
		PrintManagerDocGenController print = printManagerDocGenController();
		print.setHtmlDocuments(Arrays.asList("docs/fire/extinguishers.html", "docs/fire/evacuation.html"));
		print.generatePdfDoc();
		String pdf = new String(Files.readAllBytes(Paths.get(print.getFileSystemFilePath())), StandardCharsets.ISO_8859_1);
		assertTrue(pdf.length() > 20 ? pdf.substring(0, 20) : pdf, pdf.startsWith("%PDF-"));
		// the Aspose stand-in refuses every licence; the export goes on as the code does without one
		String docx = new String(Files.readAllBytes(Paths.get(print.generateDocxDoc())), StandardCharsets.UTF_8);
		assertTrue(docx, docx.contains("Evacuation Plan") && docx.contains("Fire Extinguishers"));
	}

	@Test
	public void pageIsPrintedAsPdfByUrlWithTheLastParams() throws Exception {
		PrintManagerDocGenController print = printManagerDocGenController();
		ParamContainer params = new ParamContainer();
		params.setParameter("search", "fire");
		ParamContainerController paramContainerController = new ParamContainerController();
		paramContainerController.setParamContainer(params);
		print.setParamContainerController(paramContainerController);
		print.generatePdfDocByUrl(WebappTestSupport.base() + "/xhtml/index.jsf?");
		String pdf = new String(Files.readAllBytes(Paths.get(print.getFileSystemFilePath())), StandardCharsets.ISO_8859_1);
		assertTrue(pdf.length() > 20 ? pdf.substring(0, 20) : pdf, pdf.startsWith("%PDF-"));
	}

	@Test
	public void printClearsOnlyOldPrintWorkFolders() throws Exception {
		// older than a minute: the work folder print_<id> goes, a folder that only has "print" in its path stays
		Path old = Files.createDirectories(Paths.get(FileUtil.getTempDir(), "print_jobtestold"));
		Path kept = Files.createDirectories(Paths.get(FileUtil.getTempDir(), "jobtest", "printmanager"));
		for (File dir : new File[] { old.toFile(), kept.toFile() }) {
			assertTrue(dir.setLastModified(System.currentTimeMillis() - 10 * 60 * 1000));
		}
		PrintManagerDocGenController print = printManagerDocGenController();
		print.setHtmlDocuments(Arrays.asList("docs/fire/extinguishers.html"));
		print.generateHtmlDoc();
		assertFalse(Files.exists(old));
		assertTrue(Files.exists(kept));
	}

	@Test
	public void printClearsOldPdfs() throws Exception {
		// a PDF older than a minute in the temp folder goes when the next export is made
		Path old = Files.write(Paths.get(FileUtil.getTempDir(), "jobtestold.pdf"), new byte[0]);
		assertTrue(old.toFile().setLastModified(System.currentTimeMillis() - 10 * 60 * 1000));
		PrintManagerDocGenController print = printManagerDocGenController();
		print.setHtmlDocuments(Arrays.asList("docs/fire/extinguishers.html"));
		print.generateDocxDoc();
		assertFalse(Files.exists(old));
	}

	@Test
	public void printsOfTwoSessionsAtTheSameTimeKeepTheirOwnFiles() throws Exception {
		// the other session's print runs while this one reads its document
		PrintManagerDocGenController other = printManagerDocGenController();
		other.setHtmlDocuments(Arrays.asList("docs/fire/evacuation.html"));
		String[] otherUrl = new String[1];
		PrintManagerDocGenController print = new PrintManagerDocGenController() {
			@Override
			protected InputStream getResourceStream(String docid) {
				if (otherUrl[0] == null) {
					otherUrl[0] = other.generateHtmlDoc();
				}
				return super.getResourceStream(docid);
			}
		};
		print.setModelFacade(other.getModelFacade());
		print.setServerModelFacade(other.getModelFacade());
		print.setHtmlDocuments(Arrays.asList("docs/fire/extinguishers.html"));
		String url = print.generateHtmlDoc();
		assertNotEquals(url, otherUrl[0]);
		String printed = printedHtml(url);
		assertTrue(printed, printed.contains("<h1>Fire Extinguishers</h1>") && !printed.contains("<h1>Evacuation Plan</h1>"));
		String otherPrinted = printedHtml(otherUrl[0]);
		assertTrue(otherPrinted, otherPrinted.contains("<h1>Evacuation Plan</h1>") && !otherPrinted.contains("<h1>Fire Extinguishers</h1>"));
	}

	/** The file of an HTML print's URL ("&dir=print_<id>&name=printedDocument_<id>.html") in the temp folder. */
	private static String printedHtml(String url) throws Exception {
		String dir = url.replaceFirst(".*&dir=([^&]*).*", "$1");
		String name = url.replaceFirst(".*&name=([^&]*).*", "$1");
		return new String(Files.readAllBytes(Paths.get(FileUtil.getTempDir(), dir, name)), StandardCharsets.UTF_8);
	}

	/**
	 * printManagerDocGenController as faces/extras.xml wires it, on the settings of the webapp, but without the
	 * resource and auth controllers: the documents come straight from the webapp's document access.
	 */
	public static PrintManagerDocGenController printManagerDocGenController() throws Exception {
		// that access (DataAccessFactory) is made on a document request of the webapp, in this JVM
		WebappTestSupport.getBody("/docs/fire/evacuation.html");
		// the settings with their replacements (%TEMP% of global.temp) as configurationService has them
		ConfigurationServiceImpl settings = WebappTestSupport.settings();
		DefaultReplacementProvider replacements = new DefaultReplacementProvider();
		replacements.setEnvProvider(new EnvironmentProvider());
		settings.setReplacementProviders(Collections.<IReplacementProvider>singletonList(replacements));
		ModelFacade facade = new ModelFacade();
		facade.setConfiguration(settings);
		TempDocDataProviderImpl provider = new TempDocDataProviderImpl();
		provider.setConf(settings);
		PrintManagerDocGenController print = new PrintManagerDocGenController();
		print.setModelFacade(facade);
		print.setServerModelFacade(facade);
		print.setProvider(provider);
		return print;
	}

	private static String ok(String path) throws Exception {
		WebappTestSupport.Response response = WebappTestSupport.get(path);
		assertEquals(response.toString(), 200, response.status);
		return response.body;
	}
}
