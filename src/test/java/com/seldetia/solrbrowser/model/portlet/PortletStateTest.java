/*
 * Checks two things about a portlet layout of two containers, left and right. First, a saved
 * PortletState rearranges a default layout. Second, a layout serialized with Jackson reads back as
 * JSON in which expanded is a string.
 */
package com.seldetia.solrbrowser.model.portlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class PortletStateTest {

	/**
	 * Each spec is container:id or container:id:expanded. Any container name other than left goes
	 * to the right container, and expanded defaults to false.
	 */
	private static List<PortletContainer> layout(String... containerAndPortletIds) {
		PortletContainer left = PortletFactory.applyContainer("left");
		PortletContainer right = PortletFactory.applyContainer("right");
		for (String spec : containerAndPortletIds) {
			String[] parts = spec.split(":");
			Portlet p = PortletFactory.applyPortlet(Map.of("id", parts[1], "expanded", parts.length > 2 ? parts[2] : "false"));
			("left".equals(parts[0]) ? left : right).add(p);
		}
		return Arrays.asList(left, right);
	}

	@Test
	public void storedLayoutIsReappliedToDefaults() {
		// The saved layout moves news to the right container, expanded, and puts fav before
		// history.
		PortletState saved = new PortletState(layout("right:news:true", "left:fav", "left:history"));
		List<PortletContainer> defaults = layout("left:news", "left:history", "left:fav");

		saved.apply(defaults);

		// The defaults are changed in place: the left container takes the saved order and the
		// right container gains news.
		assertEquals(Arrays.asList("fav", "history"), ids(defaults.get(0)));
		assertEquals(Arrays.asList("news"), ids(defaults.get(1)));
		assertTrue(defaults.get(1).getPortlets().get(0).isExpanded());
		assertFalse(defaults.get(0).getPortlets().get(0).isExpanded());
	}

	@Test
	public void persistedJsonCarriesExpandedAsString() throws Exception {
		// The spec string gives the portlet expanded true.
		String json = new ObjectMapper().writeValueAsString(layout("left:fav:true"));

		// read back the way the solr portlet access restores it
		JSONObject container = new JSONArray(json).getJSONObject(0);
		JSONObject portlet = container.getJSONArray("portlets").getJSONObject(0);
		assertEquals("left", container.getString("id"));
		assertEquals("fav", portlet.getString("id"));
		assertEquals("true", portlet.getString("expanded"));
	}

	private static List<String> ids(PortletContainer c) {
		return c.getPortlets().stream().map(Portlet::getId).collect(java.util.stream.Collectors.toList());
	}
}
