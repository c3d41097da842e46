/*
 * Checks ajax toggles in two ways. One test loads the toggle page through the running webapp,
 * where a toggle lasts one page load unless its key is persistent. The other test drives
 * PersistentToggleController directly, with a proxy configuration that declares "tab" persistent.
 */
package com.seldetia.solrbrowser.view.ajaxToggle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.ajaxToggle.PersistentToggleController;
import com.seldetia.solrbrowser.start.WebappTestSupport;

import java.lang.reflect.Proxy;
import java.util.Collections;

import org.junit.Test;

/**
 * Ajax toggles through xhtml/extras/toggle.xhtml: a page load starts again from the defaults, except for the
 * persistent keys.
 */
public class AjaxToggleJobTest {

	@Test
	public void togglesLastOnePageUnlessPersistent() throws Exception {
		// A plain load starts from the default, so "panel" is false and its content is not shown.
		String page = get("?key=panel");
		assertTrue(page, page.contains("value: false"));
		assertFalse(page, page.contains("shown"));

		// The toggle flips "panel" for this load only, and the next plain load is back at false.
		page = get("?toggle=panel&key=panel");
		assertTrue(page, page.contains("value: true"));
		assertTrue(page, page.contains("shown"));
		page = get("?key=panel");
		assertTrue(page, page.contains("value: false"));

		// "tab" is a persistent key: its value outlives the next page load
		assertTrue(get("?sourceRender=tab&toRender=details&key=tab&is=details").contains("is details: true"));
		// "tab" is persistent, so the "details" value set by the previous request still holds.
		page = get("?key=tab&is=details");
		assertTrue(page, page.contains("is details: true"));
		assertTrue(page, page.contains("value: details"));
		get("?sourceRender=tab&toRender=overview");
	}

	@Test
	public void persistentKeyWithADefaultKeepsItsValueOverPageLoads() {
		// configured as persistent key "tab" with the default "tab|overview"
		PersistentToggleController controller = new PersistentToggleController() {
			@Override
			public IConfigurationServiceProvider getConfiguration() {
				// getList answers ["tab"] for the persistent-keys entry and ["tab|overview"] for
				// any other list, which reads as key|default. All other calls return null.
				return (IConfigurationServiceProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
						new Class<?>[] { IConfigurationServiceProvider.class },
						(p, m, a) -> "getList".equals(m.getName()) ? Collections.singletonList(
								String.valueOf(a[0]).endsWith("persistentToggle.keys") ? "tab" : "tab|overview") : null);
			}
		};
		// Before any change, the persistent key has its configured default "overview".
		assertTrue(controller.checkRenderValue("tab", "overview"));
		controller.setRenderValue("tab", "details");
		// preRenderView stands in for a new page load, and the persistent value survives it.
		controller.preRenderView();
		assertTrue(controller.checkRenderValue("tab", "details"));
	}

	private static String get(String query) throws Exception {
		return WebappTestSupport.getBody("/xhtml/extras/toggle.jsf" + query);
	}
}
