/*
 * Stand-in for the shop back end that the shopping cart (ShoppingCartController) hands saving, ordering and
 * the step checks to (IShoppingCartHandler); no shop system is present here. It keeps each user's saved cart
 * (the document ids) in memory, opens the steps after the start view only to a user with a saved cart, and
 * answers every order as not paid unless setPaid was called for that user (tests only).
 */
package com.seldetia.solrbrowser.stub.shop;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.shoppingcard.IShoppingCartController;
import com.seldetia.solrbrowser.control.shoppingcard.IShoppingCartHandler;
import com.seldetia.solrbrowser.model.IDocumentFieldMapHandler;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class ShopCartHandler implements IShoppingCartHandler {

	private static final Map<String, List<String>> SAVED_CARTS = new ConcurrentHashMap<>();
	private static final Set<String> PAID = ConcurrentHashMap.newKeySet();

	private IAuthController authController;
	private IConfigurationServiceProvider configuration;
	private IDocumentFieldMapHandler handler;

	/** Marks the orders of a user as paid (or not); only a test calls this. */
	public static void setPaid(String userId, boolean paid) {
		if (paid) {
			PAID.add(userId);
		} else {
			PAID.remove(userId);
		}
	}

	@Override
	public String validateView(String viewId) {
		if (SAVED_CARTS.containsKey(userId())) {
			return null;
		}
		return configuration.getString("com.seldetia.solrbrowser.control.shoppingCart.startViewId");
	}

	@Override
	public boolean onOrder(IShoppingCartController controller) {
		String userId = userId();
		return SAVED_CARTS.containsKey(userId) && PAID.contains(userId);
	}

	@Override
	public boolean onSave(IShoppingCartController controller) {
		SAVED_CARTS.put(userId(), controller.getDocuments().stream().map(doc -> handler.getFieldValue(doc, "id"))
				.collect(Collectors.toList()));
		return true;
	}

	private String userId() {
		return authController.getCurrentUser().getUserId();
	}

	public void setAuthController(IAuthController authController) {
		this.authController = authController;
	}

	public void setConfiguration(IConfigurationServiceProvider configuration) {
		this.configuration = configuration;
	}

	public void setHandler(IDocumentFieldMapHandler handler) {
		this.handler = handler;
	}
}
