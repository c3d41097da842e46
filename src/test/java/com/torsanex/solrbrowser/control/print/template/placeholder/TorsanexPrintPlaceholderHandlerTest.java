package com.torsanex.solrbrowser.control.print.template.placeholder;

import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.configuration.manager.impl.ConfigurationServiceImpl;
import com.seldetia.solrbrowser.configuration.sourceprovider.ISourceProvider;
import com.seldetia.solrbrowser.configuration.sourceprovider.impl.DefaultSourceProvider;
import com.seldetia.solrbrowser.control.tree.impl.PrintManagerTemplateHandler;
import com.seldetia.solrbrowser.control.tree.template.IPlaceholderHandler;
import com.seldetia.solrbrowser.model.collection.SHIListItem;
import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.presenter.template.ListItemAttributeProvider;
import com.seldetia.solrbrowser.presenter.template.rendered.RenderedItemHandler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A print header template filled by the template handler of faces/auth.xml
 * (torsanexPrintTemplateHandler with torsanexPrintPlaceholderHandler first in its chain).
 */
public class TorsanexPrintPlaceholderHandlerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void headerTemplatePlaceholdersAreReplaced() throws Exception {
		File template = folder.newFile("header.html");
		Files.write(template.toPath(), "<p>%COPY% 2024, 100%PERCENT% checked</p>".getBytes(StandardCharsets.UTF_8));
		DefaultSourceProvider provider = new DefaultSourceProvider();
		provider.setDefaultPropertiesFile(folder.newFile().getAbsolutePath());
		ConfigurationServiceImpl config = new ConfigurationServiceImpl();
		config.setSourceProviders(Collections.<ISourceProvider>singletonList(provider));
		ModelFacade facade = new ModelFacade();
		facade.setConfiguration(config);

		PrintManagerTemplateHandler handler = new PrintManagerTemplateHandler();
		handler.setModelFacade(facade);
		handler.setRenderedHandler(new RenderedItemHandler());
		List<IPlaceholderHandler<SHIListItem>> handlers = new ArrayList<>();
		handlers.add(new TorsanexPrintPlaceholderHandler());
		handler.setPlaceholderHandler(handlers);
		handler.setAttributeProvider(new ListItemAttributeProvider());

		SHIListItem item = new SHIListItem();
		item.setAttributes(Map.of(PrintManagerTemplateHandler.TEMPLATE_URL, new String[] { template.getPath() }));
		String entry = handler.getEntry(item);
		assertTrue(entry, entry.contains("<p>&copy; 2024, 100% checked</p>"));
	}
}
