/*
 * Builds an OutlookComponent whose tab children each hold a head and a body, names an open tab,
 * and checks that rendering moves that tab to the end exactly once. order() marks with "*" the tab
 * whose body renders.
 */
package com.seldetia.solrbrowser.outlook;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;

import org.junit.Test;

/**
 * The outlook (shi:outlook) as a component: which tab body is open and where the tabs stand.
 */
public class OutlookComponentTest {

	/**
	 * openTab may be an Integer index or a String tab id. Child 0 of each tab is its head and
	 * child 1 its body.
	 */
	private static OutlookComponent outlook(Object openTab, String... tabIds) {
		OutlookComponent outlook = new OutlookComponent();
		for (String id : tabIds) {
			TabComponent tab = new TabComponent();
			tab.setId(id);
			tab.getChildren().add(new TheadComponent());
			tab.getChildren().add(new TbodyComponent());
			outlook.getChildren().add(tab);
		}
		outlook.getAttributes().put("openTab", openTab);
		outlook.setOpenTabLast(true);
		return outlook;
	}

	private static List<String> order(OutlookComponent outlook) {
		List<String> ids = new ArrayList<String>();
		for (UIComponent tab : outlook.getChildren()) {
			ids.add(tab.getId() + (tab.getChildren().get(1).isRendered() ? "*" : ""));
		}
		return ids;
	}

	@Test
	public void openTabLastMovesTheOpenTabOnceHoweverOftenAsked() {
		OutlookComponent byIndex = outlook(Integer.valueOf(0), "a", "b", "c");
		// The repeated calls check that the move is not repeated: after three calls the order is
		// still [b, c, a*].
		byIndex.isRendered();
		byIndex.isRendered();
		byIndex.isRendered();
		assertEquals("[b, c, a*]", order(byIndex).toString());

		// a hidden tab named as open opens the one after it
		OutlookComponent byId = outlook("a", "a", "b", "c");
		// With a hidden, the open tab falls to b, which moves last: [a, c, b*].
		byId.getChildren().get(0).setRendered(false);
		byId.isRendered();
		byId.isRendered();
		assertEquals("[a, c, b*]", order(byId).toString());
	}
}
