package com.seldetia.solrbrowser.control.shoppingcard;

/**
 * Interface für die Bearbeitung von Events auf den Warenkorb {@link IShoppingCartController}
 * 
 */
public interface IShoppingCartHandler {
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
	String validateView(final String viewId);

	/**
	 * führt die Bestellung durch
	 * @return true wenn erfolgreich
	 */
	boolean onOrder(final IShoppingCartController controller);
	
	/**
	 * führt das speichern des Warenkorbs durch
	 * @return true wenn erfolgreich. 
	 */
	boolean onSave(final IShoppingCartController controller);
	
}
