/*
 * Stores a user's infos in one Hashtable keyed by constants of the AuthInfo key enums. Each typed
 * set overload puts a value under its key, and the matching get casts it back. The generic
 * set(Enum, T) and get(Enum) skip that typing. List and map values are wrapped read-only when set,
 * and contains only checks whether a key is present.
 */
package com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.impl;

import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.BoolAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.DateAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.EditableAuthInfoMap;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.IntAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringListAuthInfo;
import com.seldetia.solrbrowser.newauth.model.authenticate.authinfo.StringMapAuthInfo;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Implementation von {@link EditableAuthInfoMap} als {@link Map}
 */
public class AuthInfoMap implements EditableAuthInfoMap {

	/** Map für Speicherung */
	private Map<Enum<?>, Object> authInfoMap;

	/**
	 * Konstruktor
	 */
	public AuthInfoMap() {
		// Hashtable rejects null keys and values, so setting any info to null throws
		// NullPointerException. A get or contains with a null key throws it as well.
		this.authInfoMap = new Hashtable<Enum<?>, Object>();
	}

	@Override
	public Object get(final Enum<?> authInfo) {
		return authInfoMap.get(authInfo);
	}

	/**
	 * Any value can go under any key here. A later typed get then throws ClassCastException if the
	 * type differs: set(IntAuthInfo.ID, "5") followed by get(IntAuthInfo.ID) fails on the Integer
	 * cast.
	 */
	@Override
	public <T> void set(final Enum<?> authInfo, final T obj) {
		authInfoMap.put(authInfo, obj);
	}

	@Override
	public String get(final StringAuthInfo authInfo) {
		return (String) authInfoMap.get(authInfo);
	}

	@Override
	public void set(final StringAuthInfo authInfo, final String obj) {
		authInfoMap.put(authInfo, obj);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<String> get(final StringListAuthInfo authInfo) {
		return (List<String>) authInfoMap.get(authInfo);
	}

	@Override
	public void set(final StringListAuthInfo authInfo, final List<String> obj) {
		// Only a read-only view is stored, so later changes the caller makes to the passed list
		// still show through it. Writes through the returned list throw
		// UnsupportedOperationException.
		authInfoMap.put(authInfo, Collections.unmodifiableList(obj));
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map<String, ? extends Collection<String>> get(final StringMapAuthInfo authInfo) {
		return (Map<String, ? extends Collection<String>>) authInfoMap.get(authInfo);
	}

	@Override
	public void set(final StringMapAuthInfo authInfo, final Map<String, ? extends Collection<String>> obj) {
		// The same view wrapping applies to the map, but the collections inside it are not
		// wrapped.
		authInfoMap.put(authInfo, Collections.unmodifiableMap(obj));

	}

	@Override
	public Integer get(final IntAuthInfo authInfo) {
		return (Integer) authInfoMap.get(authInfo);
	}

	@Override
	public void set(final IntAuthInfo authInfo, final Integer obj) {
		authInfoMap.put(authInfo, obj);

	}

	@Override
	public Date get(final DateAuthInfo authInfo) {
		return (Date) authInfoMap.get(authInfo);
	}

	@Override
	public void set(final DateAuthInfo authInfo, final Date obj) {
		authInfoMap.put(authInfo, obj);

	}

	@Override
	public Boolean get(final BoolAuthInfo authInfo) {
		return (Boolean) authInfoMap.get(authInfo);
	}

	@Override
	public void set(final BoolAuthInfo authInfo, final Boolean obj) {
		authInfoMap.put(authInfo, obj);

	}

	/**
	 * Because Hashtable holds no null values, true here means a non-null value is stored.
	 */
	@Override
	public boolean contains(final StringAuthInfo authInfo) {
		return authInfoMap.containsKey(authInfo);
	}

	@Override
	public boolean contains(final StringListAuthInfo authInfo) {
		return authInfoMap.containsKey(authInfo);
	}

	@Override
	public boolean contains(final StringMapAuthInfo authInfo) {
		return authInfoMap.containsKey(authInfo);
	}

	@Override
	public boolean contains(final IntAuthInfo authInfo) {
		return authInfoMap.containsKey(authInfo);
	}

	@Override
	public boolean contains(final DateAuthInfo authInfo) {
		return authInfoMap.containsKey(authInfo);
	}

	@Override
	public boolean contains(final BoolAuthInfo authInfo) {
		return authInfoMap.containsKey(authInfo);
	}

}
