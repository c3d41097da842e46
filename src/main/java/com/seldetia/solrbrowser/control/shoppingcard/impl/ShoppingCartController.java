package com.seldetia.solrbrowser.control.shoppingcard.impl;

import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.shoppingcard.IShoppingCartController;
import com.seldetia.solrbrowser.control.shoppingcard.IShoppingCartHandler;
import com.seldetia.solrbrowser.model.IDocumentFieldMapHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Die Grund-Implementierung des {@link IShoppingCartController} <br/>
 * 
 */
public class ShoppingCartController extends Controller implements IShoppingCartController {
	/**
	 * die Id aller Dokumente
	 */
	private final static String documentIdField = "id";

	/**
	 * die Standard Bezeichung für den Preis
	 */
	private final static String defaultPriceField = "preis";

	/**
	 * Standard wert für die Steuer
	 */
	private final static int defaultTaxPercent = 19;

	/**
	 * der Property-Key für die Feldbezeichnung, der den Preis in Cent repräsentiert
	 */
	private final static String priceFieldKey = "com.seldetia.solrbrowser.control.shoppingCart.priceField";

	/**
	 * der Property-Key für den Mehrwertsteuersatz
	 */
	private final static String taxPercentKey = "com.seldetia.solrbrowser.control.shoppingCart.taxPercent";

	/**
	 * der Property-Key für die Startview-Id
	 */
	private final static String startViewIdKey = "com.seldetia.solrbrowser.control.shoppingCart.startViewId";

	/**
	 * Eine Konstante mit welcher der Preis geteilt werden muss um den Euro-Preis zu erhalten<br/>
	 * ==> Der Preis steht im Dokument in cent
	 */
	private final static int DOCUMENT_PRICE_DIVISOR = 100;

	/**
	 * hier sind alle zur bestellung ausgewählte Dokumente abgespeichert
	 */
	private List<Map<String, List<Object>>> documents;

	/**
	 * der jetzige Preis ohne steuern
	 */
	private double currentPrice;

	/**
	 * Dieses Flag zeigt an, dass sich ein wichtiger merkmal geändert hat und daher der Preis neu berechnet werden muss<br/>
	 * Wird beim Preisupdate zurückgesetzt
	 */
	private boolean updatePrice;

	/**
	 * der Warenkorbhandler zur steuerung von events
	 */
	private IShoppingCartHandler cartHandler;

	/**
	 * der dokumenthandler zur bearbeitung der Dokumentdaten
	 */
	private IDocumentFieldMapHandler handler;

	/**
	 * The field handler must be set before adding, removing or pricing documents, since these all
	 * read fields through it.
	 */
	public IDocumentFieldMapHandler getHandler() {
		return handler;
	}

	public void setHandler(final IDocumentFieldMapHandler handler) {
		this.handler = handler;
	}

	public IShoppingCartHandler getCartHandler() {
		return cartHandler;
	}

	public void setCartHandler(final IShoppingCartHandler cartHandler) {
		this.cartHandler = cartHandler;
	}

	public ShoppingCartController() {
		this.documents = new ArrayList<Map<String, List<Object>>>();
		this.currentPrice = 0d;
		this.updatePrice = false;
	}

	/**
	 * @return the documents
	 */
	@Override
	public List<Map<String, List<Object>>> getDocuments() {
		return documents;
	}

	@Override
	public String checkStepAccess(final String viewId) {
		// A null or empty view always redirects to the start view.
		if (viewId == null || viewId.isEmpty()) {
			return getStartViewId();
		}

		// Wir können immer zum Start navigieren
		if (viewId.equals(getStartViewId())) {
			return null;
		}

		// wenn noch keine Dokumente drin sind, geht es zum Start
		if (this.documents.isEmpty()) {
			return getStartViewId();
		}

		// Es sind Dokumente drin
		if (this.cartHandler == null) {
			// Without a cart handler every view is allowed once the cart has documents.
			return null;
		}

		return this.cartHandler.validateView(viewId);
	}

	@Override
	public boolean saveCart() {
		if (this.cartHandler == null) {
			return false;
		}

		return this.cartHandler.onSave(this);
	}

	@Override
	public boolean orderCart() {
		if (this.cartHandler == null) {
			return false;
		}

		return this.cartHandler.onOrder(this);
	}

	@Override
	public void addDocument(final Map<String, List<Object>> documentFieldMap) {
		// prüfen ob überhaupt gültig
		if (!canAdd(documentFieldMap)) {
			return;
		}

		this.documents.add(documentFieldMap);

		// Preis neu kalkulieren
		this.updatePrice = true;
	}

	@Override
	public void removeDocument(final Map<String, List<Object>> documentFieldMap) {
		if (!canDelete(documentFieldMap)) {
			return;
		}

		// Removes the stored map with the same id, not necessarily the instance passed in.
		this.documents.remove(findDocument(this.handler.getFieldValue(documentFieldMap, documentIdField)));

		// Preis neu kalkulieren
		this.updatePrice = true;
	}

	/**
	 * Documents are unique by id; an empty id is rejected. A null id from the handler would throw
	 * here.
	 */
	private boolean canAdd(final Map<String, List<Object>> documentFieldMap) {
		final String id = this.handler.getFieldValue(documentFieldMap, documentIdField);
		if (id.isEmpty()) {
			return false;
		}

		// darf nur dann hinzugefügt werden, wenn es nicht schon vorhanden ist
		return !containsDocument(documentFieldMap);
	}

	private boolean canDelete(final Map<String, List<Object>> documentFieldMap) {
		final String id = this.handler.getFieldValue(documentFieldMap, documentIdField);
		if (id.isEmpty()) {
			return false;
		}

		// darf nur dann entfernt werden, wenn es schon vorhanden ist
		return containsDocument(documentFieldMap);
	}

	@Override
	public boolean containsDocument(final Map<String, List<Object>> documentFieldMap) {
		final String id = this.handler.getFieldValue(documentFieldMap, documentIdField);
		return containsDocument(id);
	}

	private Map<String, List<Object>> findDocument(final String id) {
		if (id == null || id.isEmpty()) {
			return null;
		}

		for (final Map<String, List<Object>> current : this.documents) {
			if (id.equals(this.handler.getFieldValue(current, documentIdField))) {
				return current;
			}
		}

		return null;
	}

	@Override
	public boolean containsDocument(final String documentId) {
		if (documentId == null || documentId.isEmpty()) {
			return false;
		}

		if (this.documents.isEmpty()) {
			return false;
		}

		return findDocument(documentId) != null;
	}

	@Override
	public double getDocumentPrice(final Map<String, List<Object>> documentFieldMap) {
		// Prices are stored in cents: "1999" gives 19.99.
		return convertToDouble(this.handler.getFieldValue(documentFieldMap, getPriceFieldName())) / DOCUMENT_PRICE_DIVISOR;
	}

	@Override
	public double getPriceWithoutTax() {
		if (this.updatePrice) {
			updatePrice();
		}

		return this.currentPrice;
	}

	@Override
	public double getTax() {
		// With the default 19 percent and a net price of 100.0 the tax is 19.0; the rate is read
		// fresh on each call.
		return getTaxPercentValue() / 100d * getPriceWithoutTax();
	}

	@Override
	public double getPriceWithTax() {
		return getPriceWithoutTax() + getTax();
	}

	/**
	 * errechnet den Preis neu, wenn sich etwas geändert hat
	 */
	private void updatePrice() {
		// The flag is cleared first so an empty cart still ends with a total of 0.
		this.updatePrice = false;

		this.currentPrice = 0d;

		if (this.documents.isEmpty()) {
			return;
		}

		for (final Map<String, List<Object>> document : this.documents) {
			this.currentPrice += convertToDouble(this.handler.getFieldValue(document, getPriceFieldName())) / DOCUMENT_PRICE_DIVISOR;
		}
	}

	/**
	 * konvertiert den string in eine Gleitkommazahl
	 * 
	 * @param value
	 * @return 0 wenn der Wert leer ist
	 */
	private double convertToDouble(final String value) {
		if (value == null || value.isEmpty()) {
			return 0d;
		}

		// A non-numeric value throws NumberFormatException to the caller.
		return Double.parseDouble(value);
	}

	/**
	 * liest die Feldbezeichnung des Preises aus der Konfiguration.
	 * 
	 * @return
	 */
	protected String getPriceFieldName() {
		return getConfiguration().getString(priceFieldKey, defaultPriceField);
	}

	/**
	 * liest den Wert des Mehrwertsteuersatzes
	 * 
	 * @return
	 */
	protected int getTaxPercentValue() {
		return getConfiguration().getInt(taxPercentKey, defaultTaxPercent);
	}

	/**
	 * liest die Startview-Id
	 * 
	 * @return
	 */
	protected String getStartViewId() {
		// No default: if the key is unset the start view id can be null, and checkStepAccess then
		// returns null for empty views.
		return getConfiguration().getString(startViewIdKey);
	}
}
