package com.seldetia.solrbrowser.view.shoppingcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.start.WebappTestSupport;
import com.seldetia.solrbrowser.start.WebappTestSupport.Response;
import com.seldetia.solrbrowser.stub.shop.ShopCartHandler;

import org.junit.Test;

/**
 * Shopping cart through xhtml/extras/cart.xhtml (start step) and cartorder.xhtml (open only with a cart saved
 * at the shop back end, here the stand-in ShopCartHandler of stubs/).
 */
public class ShoppingCartJobTest {

	private static final String CART = "/xhtml/extras/cart.jsf";

	@Test
	public void documentsGoInOnceAndTheSavedCartIsOrdered() throws Exception {
		// A fresh session starts with an empty cart.
		WebappTestSupport.newSession();
		// an empty cart sends the order step back to the start step
		assertBackToCart(WebappTestSupport.get("/xhtml/extras/cartorder.jsf"));

		get("?add=docs/fire/extinguishers.html");
		get("?add=docs/fire/extinguishers.html");
		// The same document was added twice, but it is kept only once.
		String page = get("?add=docs/fire/evacuation.html");
		assertTrue(page, page.contains("HB-1.1 Fire Extinguishers"));
		// Splitting on "HB-1.1 " gives one more part than there are occurrences, so length - 1 is
		// 1 for a single entry.
		assertEquals(page, 1, page.split("HB-1.1 ").length - 1);
		assertTrue(page, page.contains("total 0.00"));
		try {
			// the shop opens the order step only to a user whose cart it keeps
			assertBackToCart(WebappTestSupport.get("/xhtml/extras/cartorder.jsf"));
			// Saving the cart at the shop back end is what opens the order step.
			assertTrue(afterRedirect("?action=save").contains("saved: true"));
			Response order = WebappTestSupport.get("/xhtml/extras/cartorder.jsf");
			assertEquals(order.toString(), 200, order.status);
			// Two documents: extinguishers once and evacuation.
			assertTrue(order.body, order.body.contains("2 documents"));

			// The order fails while the shop marks the user as unpaid.
			assertTrue(afterRedirect("?action=order").contains("order: false"));
			ShopCartHandler.setPaid("defaultuser", true);
			assertTrue(afterRedirect("?action=order").contains("order: true"));
		} finally {
			// The paid flag is held statically by ShopCartHandler and outlives this test, so it is
			// reset even when an assertion fails.
			ShopCartHandler.setPaid("defaultuser", false);
		}

		Response removed = WebappTestSupport.get(CART + "?remove=docs/fire/extinguishers.html");
		// Remove answers with a redirect, not with the page.
		assertEquals(removed.toString(), 302, removed.status);
		page = get("");
		assertFalse(page, page.contains("HB-1.1 "));
		get("?remove=docs/fire/evacuation.html");
	}

	/**
	 * Accepts either a redirect to the cart or the cart page served at the order URL.
	 */
	private static void assertBackToCart(Response order) {
		assertTrue(order.toString(), order.status == 302 ? order.location.contains("/xhtml/extras/cart.jsf")
				: order.body.contains("<title>Cart</title>"));
	}

	/** An action answers with a redirect to the cart, which shows its result once. */
	private static String afterRedirect(String query) throws Exception {
		Response response = WebappTestSupport.get(CART + query);
		assertEquals(response.toString(), 302, response.status);
		return get("");
	}

	private static String get(String query) throws Exception {
		Response response = WebappTestSupport.get(CART + query);
		// A 302 body is whatever the server sends with the redirect; callers that need the page
		// use afterRedirect.
		assertTrue(response.toString(), response.status == 200 || response.status == 302);
		return response.body;
	}
}
