package com.seldetia.solrbrowser.control.resource.manipulator.impl;

import static org.junit.Assert.assertEquals;

import com.seldetia.solrbrowser.configuration.manager.impl.ConfigurationServiceImpl;
import com.seldetia.solrbrowser.configuration.sourceprovider.ISourceProvider;
import com.seldetia.solrbrowser.configuration.sourceprovider.impl.DefaultSourceProvider;
import com.seldetia.solrbrowser.control.resource.ResourceControllerData;
import com.seldetia.solrbrowser.control.resource.manipulator.ManipulatorTestSupport;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DynamicLinkcheckManipulatorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void bodyOfADocumentWithoutLinksListIsPassedOnUnchanged() throws Exception {
		DefaultSourceProvider provider = new DefaultSourceProvider();
		provider.setDefaultPropertiesFile(folder.newFile().getAbsolutePath());
		ConfigurationServiceImpl config = new ConfigurationServiceImpl();
		config.setSourceProviders(Collections.<ISourceProvider>singletonList(provider));
		DynamicLinkcheckManipulator manipulator = new DynamicLinkcheckManipulator();
		manipulator.setConfig(config);
		manipulator.setData(new ResourceControllerData());
		String html = "<p>See <a onclick=\"L.doLink('docs/x.html')\" href=\"x.html\">x</a> and more.</p>";
		assertEquals(html, ManipulatorTestSupport.manipulate(manipulator, html));
	}
}
