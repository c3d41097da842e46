package com.seldetia.solrbrowser.control.shoppingcard;

import java.util.List;
import java.util.Map;

/**
 * Cart contract; checkStepAccess returns null to allow a view or the view id to redirect to.
 */
public interface IShoppingCartController {
	/**
	 * überprüft ob der Benutzer zur angegebenen View
	 * vorgehen darf
	 * 
	 * @param viewId
	 *            ist die ViewId der zu prüfenden View
	 * @return gibt die ViewId zurück worauf der Benutzer navigiert wird wenn
	 *         der der gewünschten View kein Vorgehen ist. Wenn null
	 *         zurückgegeben wird darf vorgegangen werden.
	 */
	String checkStepAccess(String viewId);

	/**
	 * liefert alle Dokumente im Warenkorb
	 * @return, benötigte Unterklassen können die Dokumente ja im handler bearbeiten
	 */
	List<Map<String, List<Object>>> getDocuments();

	/**
	 * speichert den aktuellen Inhalt des Warenkorbs
	 * 
	 * @return true wenn erfolgreich
	 */
	boolean saveCart();

	/**
	 * bestellt den aktuellen Warenkorb
	 * 
	 * @return true wenn erfolgreich
	 */
	boolean orderCart();

	/**
	 * Fügt einen Eintrag als Dokument in den Warenkorb ein
	 * @param documentFieldMap
	 */
	void addDocument(final Map<String, List<Object>> documentFieldMap);

	/**
	 * entfernt das Dokument, wenn es vorhanden ist
	 * @param documentFieldMap
	 */
	void removeDocument(final Map<String, List<Object>> documentFieldMap);

	/**
	 * prüft ob im Warenkorb das Dokument enthalten ist
	 * @param documentFieldMap
	 * @return
	 */
	boolean containsDocument(final Map<String, List<Object>> documentFieldMap);

	/**
	 * prüft ob das Dokument mit der Id, OHNE ein Lucene query zu erzeugen enthalten ist
	 * @param id
	 * @return
	 */
	boolean containsDocument(final String id);
	
	/**
	 * liest den Preis für das Dokument 
	 * @param documentFieldMap
	 * @return
	 */
	double getDocumentPrice(final Map<String, List<Object>> documentFieldMap);

	/**
	 * Liest den Preis ohne die Steuern
	 * @return
	 */
	double getPriceWithoutTax();

	/**
	 * liefert die Steuern auf den Preis
	 * @return
	 */
	double getTax();

	/**
	 * liest den Preis MIT Steuern
	 * @return
	 */
	double getPriceWithTax();
}
