/*
 * Fills print header templates through PrintManagerTemplateHandler, with
 * TorsanexPrintPlaceholderHandler at the head of its placeholder chain. The first test reads a
 * template file named by an item attribute and checks the replaced text. The second test builds
 * the whole PDF print by hand, then reads the header file the print leaves in the temporary
 * folder. That build covers the work and global properties, an app path for replacements, a user,
 * a tree position and the handler chain. Dependencies the print needs from a running application
 * are dynamic proxies or anonymous subclasses that answer only the methods named in them.
 */
package com.torsanex.solrbrowser.control.print.template.placeholder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.configuration.environmentprovider.IEnvironmentProvider;
import com.seldetia.solrbrowser.configuration.manager.impl.ConfigurationServiceImpl;
import com.seldetia.solrbrowser.configuration.replacementprovider.IReplacementProvider;
import com.seldetia.solrbrowser.configuration.replacementprovider.impl.DefaultReplacementProvider;
import com.seldetia.solrbrowser.configuration.sourceprovider.ISourceProvider;
import com.seldetia.solrbrowser.configuration.sourceprovider.impl.FileSourceProvider;
import com.seldetia.solrbrowser.control.printmanager.impl.PrintManagerDocGenController;
import com.seldetia.solrbrowser.control.tree.impl.PrintManagerTemplateHandler;
import com.seldetia.solrbrowser.control.tree.impl.TreeDataController;
import com.seldetia.solrbrowser.control.tree.template.IPlaceholderHandler;
import com.seldetia.solrbrowser.control.tree.template.placeholderHandler.impl.DDBPlaceholderHandler;
import com.seldetia.solrbrowser.control.tree.template.placeholderHandler.impl.StringEscapePlaceholderHandler;
import com.seldetia.solrbrowser.control.tree.template.placeholderHandler.impl.StringOpPlaceholderHandler;
import com.seldetia.solrbrowser.model.collection.SHIListItem;
import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.model.tree.ITreeNodeData;
import com.seldetia.solrbrowser.model.tree.impl.TreeNodeData;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;
import com.seldetia.solrbrowser.presenter.FormattedPlaceholderHandler;
import com.seldetia.solrbrowser.presenter.template.ListItemAttributeProvider;
import com.seldetia.solrbrowser.presenter.template.placeholder.ExtendedSearchPlaceholderHandler;
import com.seldetia.solrbrowser.presenter.template.placeholder.ItemAttributePlaceholderHandler;
import com.seldetia.solrbrowser.presenter.template.placeholder.ListControllerPlaceholderHandler;
import com.seldetia.solrbrowser.presenter.template.placeholder.ProxyPlaceholderHandler;
import com.seldetia.solrbrowser.presenter.template.rendered.RenderedItemHandler;
import com.seldetia.solrbrowser.start.WebappTestSupport;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Print header templates filled by the template handler of faces/auth.xml (torsanexPrintTemplateHandler with
 * torsanexPrintPlaceholderHandler first in its chain), alone and within the PDF print of
 * torsanexPrintManagerDocGenController.
 */
public class TorsanexPrintPlaceholderHandlerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void headerTemplatePlaceholdersAreReplaced() throws Exception {
		File template = folder.newFile("header.html");
		// Two placeholders sit among literal text. %COPY% must become the HTML entity &copy; and
		// %PERCENT% a bare percent sign, so "100%PERCENT% checked" reads "100% checked".
		Files.write(template.toPath(), "<p>%COPY% 2024, 100%PERCENT% checked</p>".getBytes(StandardCharsets.UTF_8));
		ModelFacade facade = WebappTestSupport.facade(folder.newFile());

		PrintManagerTemplateHandler handler = new PrintManagerTemplateHandler();
		handler.setModelFacade(facade);
		handler.setRenderedHandler(new RenderedItemHandler());
		List<IPlaceholderHandler<SHIListItem>> handlers = new ArrayList<>();
		handlers.add(new TorsanexPrintPlaceholderHandler());
		// Only the handler under test is in the chain, so any placeholder it leaves would stay in
		// the entry.
		handler.setPlaceholderHandler(handlers);
		handler.setAttributeProvider(new ListItemAttributeProvider());

		SHIListItem item = new SHIListItem();
		// TEMPLATE_URL holds a file path here, and getEntry reads the template from that file.
		item.setAttributes(Map.of(PrintManagerTemplateHandler.TEMPLATE_URL, new String[] { template.getPath() }));
		String entry = handler.getEntry(item);
		assertTrue(entry, entry.contains("<p>&copy; 2024, 100% checked</p>"));
	}

	@Test
	public void pdfPrintFillsTheHeaderTemplateOfTheSettings() throws Exception {
		// web.properties (header and footer templates below %APPDIR%), the work files kept in a folder of the test
		File work = folder.newFile("work.properties");
		// global.temp points the print's work files at the test folder. Turning off deletion of
		// temp files keeps the header file for the checks at the end.
		Files.write(work.toPath(), ("global.temp=" + folder.getRoot() + "\nPDFPRINT_DELETE_TEMP_FILES=false\n")
				.getBytes(StandardCharsets.UTF_8));
		ConfigurationServiceImpl config = new ConfigurationServiceImpl();
		// The work settings come before the global web.properties, which supplies the header and
		// footer template paths.
		config.setSourceProviders(List.<ISourceProvider>of(new FileSourceProvider(work.getPath()),
				new FileSourceProvider("src/main/webapp/WEB-INF/properties/global/web.properties")));
		DefaultReplacementProvider replacements = new DefaultReplacementProvider();
		// Replacements resolve the app directory through getAppPath, which answers with the
		// absolute path of src/main/webapp so templates below it are found. Every other
		// environment call returns null.
		replacements.setEnvProvider((IEnvironmentProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IEnvironmentProvider.class },
				(p, m, a) -> "getAppPath".equals(m.getName()) ? new File("src/main/webapp").getAbsolutePath() : null));
		config.setReplacementProviders(List.<IReplacementProvider>of(replacements));
		ModelFacade facade = new ModelFacade();
		facade.setConfiguration(config);

		// the session's user and tree entry
		User user = (User) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { User.class },
				(p, m, a) -> "getUserDisplayName".equals(m.getName()) ? "Eva Muster" : null);
		// getCurrentUser gives the user proxy whose display name appears in the header.
		IAuthController auth = (IAuthController) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IAuthController.class }, (p, m, a) -> "getCurrentUser".equals(m.getName()) ? user : null);
		TreeDataController tree = new TreeDataController() {
			@Override
			public String getParam(String key) {
				return null;
			}

			@Override
			public String getCurrentNodeAlias() {
				// Parents are listed root first, and the header joins their titles with " > " in
				// this order.
				return "fire";
			}

			@Override
			public List<ITreeNodeData> getParents(String childAlias) {
				return List.of(node("Workplace Safety Handbook"), node("1 Fire Safety"));
			}
		};

		// torsanexPrintTemplateHandler's chain
		TorsanexPrintPlaceholderHandler place = new TorsanexPrintPlaceholderHandler();
		// Only the handler under test gets this tree controller, so it alone supplies the
		// breadcrumb.
		place.setTreeController(tree);
		ItemAttributePlaceholderHandler attributes = new ItemAttributePlaceholderHandler();
		StringEscapePlaceholderHandler<SHIListItem> escape = new StringEscapePlaceholderHandler<>();
		// The escape and formatted placeholders both read values through the same attribute
		// handler, which also closes the chain.
		escape.setValueProvider(attributes);
		FormattedPlaceholderHandler formatted = new FormattedPlaceholderHandler();
		formatted.setPlaceholderHandler(attributes);
		PrintManagerTemplateHandler handler = new PrintManagerTemplateHandler();
		handler.setModelFacade(facade);
		handler.setRenderedHandler(new RenderedItemHandler());
		// The chain is copied into an ArrayList, so the handler gets a modifiable list, which
		// List.of alone would not give.
		handler.setPlaceholderHandler(new ArrayList<>(List.of(place, escape, formatted, new StringOpPlaceholderHandler(),
				new ExtendedSearchPlaceholderHandler(), new ListControllerPlaceholderHandler(), new DDBPlaceholderHandler(),
				new ProxyPlaceholderHandler(), attributes)));
		handler.setAttributeProvider(new ListItemAttributeProvider());

		PrintManagerDocGenController print = new PrintManagerDocGenController() {
			@Override
			protected InputStream getResourceStream(String docid) {
				// the body of the document store
				return new ByteArrayInputStream("<html><body><p>Keep exits clear.</p></body></html>".getBytes(StandardCharsets.UTF_8));
			}
		};
		print.setModelFacade(facade);
		print.setAuthController(auth);
		print.setTemplateHandler(handler);
		print.setHtmlDocuments(List.of("docs/fire/evacuation.html"));
		// Writes the PDF. With deletion turned off, it leaves its work files, including the
		// header, in the test folder.
		print.generatePdfDoc();

		assertTrue(print.getFileSystemFilePath(), new File(print.getFileSystemFilePath()).isFile());
		Path headerFile;
		try (Stream<Path> files = Files.walk(folder.getRoot().toPath())) {
			// The header file is found by its suffix anywhere below the test folder; orElseThrow
			// fails the test if the print wrote none.
			headerFile = files.filter(f -> f.toString().endsWith("_header.html")).findFirst().orElseThrow();
		}
		String header = new String(Files.readAllBytes(headerFile), StandardCharsets.UTF_8);
		// Today's date in the pattern the header uses, taken from the clock when the assertion
		// runs.
		String today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
		assertTrue(header, header.contains("<span>Workplace Safety Handbook > 1 Fire Safety</span> <span>Eva Muster</span> <span>"
				+ today + "</span>"));
		// No percent sign left shows that every placeholder of the header template from the
		// settings was replaced.
		assertFalse(header, header.contains("%"));
	}

	private static ITreeNodeData node(String title) {
		// Each parent carries the alias fire and differs only in its title, the part the header
		// shows; the remaining arguments are left empty.
		return new TreeNodeData("fire", title, null, null, null, null, null, null, null, null, false, null, 0);
	}
}
