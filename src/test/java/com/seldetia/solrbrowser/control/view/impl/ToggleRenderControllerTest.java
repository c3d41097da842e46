/*
 * Tests the render flags that decide which page parts are shown, each time with a ModelFacade
 * built from a temporary properties file. ToggleRenderController flips boolean flags and
 * PersistentRenderController holds string values. In both, clearRenderValues keeps only the keys
 * listed under PERSISTENTRENDERCONTROLLER_KEYSTOKEEP.
 */
package com.seldetia.solrbrowser.control.view.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.start.WebappTestSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ToggleRenderControllerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Each call writes a new file in the rule's folder, so each facade sees only the lines passed
	 * in. Calling it with no lines gives empty settings.
	 */
	private ModelFacade facade(String... lines) throws Exception {
		File props = folder.newFile();
		Files.write(props.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
		return WebappTestSupport.facade(props);
	}

	@Test
	public void toggleFlipsAKeyAndClearingKeepsOnlyTheConfiguredKeys() throws Exception {
		ToggleRenderController toggle = new ToggleRenderController();
		toggle.setModelFacade(facade("PERSISTENTRENDERCONTROLLER_KEYSTOKEEP=tree"));
		// A key that was never set counts as not rendered.
		assertFalse(toggle.isRender("tree"));
		toggle.toggleRenderValue("tree");
		toggle.toggleRenderValue("facets");
		assertTrue(toggle.isRender("tree"));
		assertTrue(toggle.isRender("facets", true));
		toggle.toggleRenderValue("facets");
		assertFalse(toggle.getRenderValue("facets"));
		// Facets is set to true right before the clear, so its later false shows that the clear
		// removed it, not the earlier toggle.
		toggle.setRenderValue("facets", true);

		toggle.clearRenderValues();
		// The tree flag survives the clear because tree is the one key configured to keep.
		assertTrue(toggle.getRenderValue("tree"));
		assertFalse(toggle.getRenderValue("facets"));
	}

	@Test
	public void stringValuesRenderUnlessFalse() throws Exception {
		PersistentRenderController<String> render = new PersistentRenderController<String>();
		render.setModelFacade(facade());
		render.setRenderValue("panel", "details");
		render.setRenderValue("hint", "false");
		assertTrue(render.isRender("panel"));
		assertTrue(render.isRender("panel", "details"));
		assertFalse(render.isRender("panel", "list"));
		assertFalse(render.isRender("hint"));
		render.clearRenderValues();
		assertEquals(null, render.getRenderValue("panel"));
	}
}
