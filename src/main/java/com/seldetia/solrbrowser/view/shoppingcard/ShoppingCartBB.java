/*
 * Backing bean that passes cart contents, prices and persistence to an IShoppingCartController and
 * turns the results into navigation. The remove, save and order actions return the current view id
 * with faces-redirect=true, so the browser reloads the page after a change. save and order put
 * their boolean outcome into the flash so it survives that redirect, and getSaveResult and
 * getOrderResult read it back. restrictAccess asks the controller whether the current view may be
 * shown and navigates elsewhere when it may not.
 */
package com.seldetia.solrbrowser.view.shoppingcard;

import com.seldetia.solrbrowser.control.shoppingcard.IShoppingCartController;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import javax.faces.application.ConfigurableNavigationHandler;
import javax.faces.context.FacesContext;

public class ShoppingCartBB {
	/**
	 * MessageFormat pattern: "/cart.xhtml" becomes "/cart.xhtml?faces-redirect=true".
	 */
	private final static String redirectFormat = "{0}?faces-redirect=true";

	/**
	 * Must be set before any delegating method is called, since each of them dereferences it
	 * without a check.
	 */
	private IShoppingCartController controller;

	public IShoppingCartController getController() {
		return controller;
	}

	public void setController(IShoppingCartController controller) {
		this.controller = controller;
	}

	public List<Map<String, List<Object>>> getDocuments() {
		return this.controller.getDocuments();
	}

	public void restrictAccess() {
		FacesContext context = FacesContext.getCurrentInstance();
		// The controller returns the view to send the user to, or null or empty when the current
		// view is allowed; only the latter case returns without navigating.
		String redirectTo = this.controller.checkStepAccess(context
				.getViewRoot().getViewId());
		if (redirectTo == null || redirectTo.isEmpty()) {
			return;
		}

		ConfigurableNavigationHandler nav = (ConfigurableNavigationHandler) context
				.getApplication().getNavigationHandler();
		nav.performNavigation(getRedirect(redirectTo));

	}

	public void addDocument(Map<String, List<Object>> documentFieldMap) {
		this.controller.addDocument(documentFieldMap);
	}

	public String removeDocument(Map<String, List<Object>> documentFieldMap) {
		this.controller.removeDocument(documentFieldMap);
		return getRedirect(FacesContext.getCurrentInstance().getViewRoot()
				.getViewId());
	}

	public boolean containsDocumentFieldMap(
			Map<String, List<Object>> documentFieldMap) {
		return this.controller.containsDocument(documentFieldMap);
	}

	public boolean containsDocumentId(String documentId) {
		return this.controller.containsDocument(documentId);
	}

	public double getDocumentPrice(Map<String, List<Object>> documentFieldMap) {
		return this.controller.getDocumentPrice(documentFieldMap);
	}

	public double getPriceWithoutTax() {
		return this.controller.getPriceWithoutTax();
	}

	public double getTax() {
		return this.controller.getTax();
	}

	public double getPriceWithTax() {
		return this.controller.getPriceWithTax();
	}

	public String save() {
		boolean result = this.controller.saveCart();
		// putNow makes the value visible in this request, and keep carries it across the redirect
		// into the next one.
		FacesContext.getCurrentInstance().getExternalContext().getFlash()
				.putNow("saveResult", result);
		FacesContext.getCurrentInstance().getExternalContext().getFlash()
				.keep("saveResult");
		return getRedirect(FacesContext.getCurrentInstance().getViewRoot()
				.getViewId());
	}

	public String order() {
		boolean result = this.controller.orderCart();
		FacesContext.getCurrentInstance().getExternalContext().getFlash()
				.putNow("orderResult", result);
		FacesContext.getCurrentInstance().getExternalContext().getFlash()
				.keep("orderResult");
		return getRedirect(FacesContext.getCurrentInstance().getViewRoot()
				.getViewId());
	}

	/**
	 * Without a stored outcome this reports success, so a page that nothing was ordered from shows
	 * no failure. getSaveResult works the same way.
	 */
	public boolean getOrderResult() {
		if (!FacesContext.getCurrentInstance().getExternalContext().getFlash()
				.containsKey("orderResult"))
			return true;
		return (Boolean) FacesContext.getCurrentInstance().getExternalContext()
				.getFlash().get("orderResult");
	}

	public boolean getSaveResult() {
		if (!FacesContext.getCurrentInstance().getExternalContext().getFlash()
				.containsKey("saveResult"))
			return true;
		return (Boolean) FacesContext.getCurrentInstance().getExternalContext()
				.getFlash().get("saveResult");
	}

	private String getRedirect(String view) {
		return MessageFormat.format(redirectFormat, view);
	}
}
