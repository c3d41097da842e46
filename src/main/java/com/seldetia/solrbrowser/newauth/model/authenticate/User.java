package com.seldetia.solrbrowser.newauth.model.authenticate;

import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.ReadOnlyAuthInfoMap;

/**
 * Nutzer, der eingeloggt ist.
 */
public interface User {

	/**
	 * Nutzer-Id dieses Nutzers
	 */
	String getUserId();

	/**
	 * Anzeigename des Nutzers
	 * 
	 * @return Anzeigename dieses Nutzers, null bei unbekanntem Nutzer
	 */
	String getUserDisplayName();

	/**
	 * Nur-Lese {@link ReadOnlyAuthInfoMap}
	 */
	ReadOnlyAuthInfoMap getAuthInfos();

	/**
	 * Vorbereiteter Zusatz zum Filtern von Einzelseiten-Queries für diesen Nutzer
	 * 
	 * @return vorbereiteter Zusatz oder EMPTY_STRING
	 */
	@Deprecated
	String getUserFilterQuery();

	/**
	 * Vorbereiteter Zusatz zum Filtern von Dokument/Buch-Queries für diesen Nutzer
	 * 
	 * @return vorbereiteter Zusatz oder EMPTY_STRING; anstatt AUTH-L&R wird USER_PROD_L&R verwendet
	 */
	@Deprecated
	String getUserFilterQueryDocument();
}
