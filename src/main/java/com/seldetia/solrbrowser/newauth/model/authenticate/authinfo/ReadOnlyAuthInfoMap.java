package com.seldetia.solrbrowser.newauth.model.authenticate.authinfo;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Interface für das Auslesen von Zusatzinformationen zu einem Nutzer.
 */
public interface ReadOnlyAuthInfoMap {

	/**
	 * Eine Nutzer-Information beliebigen Typs erhalten.
	 * 
	 * @param authInfo
	 */
	Object get(Enum<?> authInfo);

	/**
	 * Eine unveränderliche Nutzer-Information des Typs {@link StringAuthInfo} erhalten.
	 * 
	 * @param authInfo
	 * @return immutable
	 */
	String get(StringAuthInfo authInfo);

	/**
	 * Eine unveränderliche Nutzer-Information des Typs {@link StringListAuthInfo} erhalten.
	 * 
	 * @param authInfo
	 * @return immutable
	 */
	List<String> get(StringListAuthInfo authInfo);

	/**
	 * Eine unveränderliche Nutzer-Information des Typs {@link StringMapAuthInfo} erhalten.
	 * 
	 * @param authInfo
	 * @return immutable
	 */
	Map<String, ? extends Collection<String>> get(StringMapAuthInfo authInfo);

	/**
	 * Eine unveränderliche Nutzer-Information des Typs {@link IntAuthInfo} erhalten.
	 * 
	 * @param authInfo
	 * @return immutable
	 */
	Integer get(IntAuthInfo authInfo);

	/**
	 * Eine Nutzer-Information des Typs {@link DateAuthInfo} erhalten.
	 * 
	 * @param authInfo
	 */
	Date get(DateAuthInfo authInfo);

	/**
	 * Eine unveränderliche Nutzer-Information des Typs {@link BoolAuthInfo} erhalten.
	 * 
	 * @param authInfo
	 * @return immutable
	 */
	Boolean get(BoolAuthInfo authInfo);

	/**
	 * Prüfen, ob die Info in dieser Map vorhanden ist
	 * 
	 * @param authInfo
	 */
	boolean contains(StringAuthInfo authInfo);

	/**
	 * Prüfen, ob die Info in dieser Map vorhanden ist
	 * 
	 * @param authInfo
	 */
	boolean contains(StringListAuthInfo authInfo);

	/**
	 * Prüfen, ob die Info in dieser Map vorhanden ist
	 * 
	 * @param authInfo
	 */
	boolean contains(StringMapAuthInfo authInfo);

	/**
	 * Prüfen, ob die Info in dieser Map vorhanden ist
	 * 
	 * @param authInfo
	 */
	boolean contains(IntAuthInfo authInfo);

	/**
	 * Prüfen, ob die Info in dieser Map vorhanden ist
	 * 
	 * @param authInfo
	 */
	boolean contains(DateAuthInfo authInfo);

	/**
	 * Prüfen, ob die Info in dieser Map vorhanden ist
	 * 
	 * @param authInfo
	 */
	boolean contains(BoolAuthInfo authInfo);
}
