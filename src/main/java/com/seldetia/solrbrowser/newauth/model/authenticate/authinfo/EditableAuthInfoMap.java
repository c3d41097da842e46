package com.seldetia.solrbrowser.newauth.model.authenticate.authinfo;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Interface für das Einsetzen und Auslesen von Zusatzinformationen zu einem Nutzer.
 */
public interface EditableAuthInfoMap extends ReadOnlyAuthInfoMap {

	/**
	 * Einsetzen einer Nutz-Information.
	 * 
	 * @param authInfo
	 * @param obj
	 * @param <T>
	 */
	<T> void set(Enum<?> authInfo, T obj);

	/**
	 * Einsetzen einer String-Information.
	 * 
	 * @param authInfo
	 * @param obj
	 */
	void set(StringAuthInfo authInfo, String obj);

	/**
	 * Einsetzen einer String-Liste-Information.
	 * 
	 * @param authInfo
	 * @param objList
	 */
	void set(StringListAuthInfo authInfo, List<String> objList);

	/**
	 * Einsetzen einer String-Map-Information.
	 * 
	 * @param authInfo
	 * @param objMap
	 */
	void set(StringMapAuthInfo authInfo, Map<String, ? extends Collection<String>> objMap);

	/**
	 * Einsetzen einer Int-Information.
	 * 
	 * @param authInfo
	 * @param obj
	 */
	void set(IntAuthInfo authInfo, Integer obj);

	/**
	 * Einsetzen einer Date-Information.
	 * 
	 * @param authInfo
	 * @param obj
	 */
	void set(DateAuthInfo authInfo, Date obj);

	/**
	 * Einsetzen einer Bool-Information.
	 * 
	 * @param authInfo
	 * @param obj
	 */
	void set(BoolAuthInfo authInfo, Boolean obj);
}
