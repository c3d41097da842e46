package com.seldetia.solrbrowser.model.impl;

import com.seldetia.solrbrowser.model.IParamRead;
import com.seldetia.solrbrowser.model.IParamWrite;

import java.util.HashMap;
import java.util.Set;

/**
 * Model, welches alle Parameter enthaelt.
 * 
 */
@Deprecated
public class ParamModel implements IParamWrite, IParamRead, Cloneable {

	/** HashMap. */
	HashMap<String, String> params = new HashMap<String, String>();

	/** {@inheritDoc} */
	@Override
	public void setParameter(String key, String value) {
		params.put(key, value);
	}

	/** {@inheritDoc} */
	@Override
	public HashMap<String, String> getHashMap() {
		return params;
	}

	/** {@inheritDoc} */
	@Override
	public void deleteAll() {
		// Replaces the map instead of clearing it, so a map obtained earlier from the getter keeps
		// the old entries.
		params = new HashMap<String, String>();
	}

	/** {@inheritDoc} */
	@Override
	public String getParam(String key) {
		return params.get(key);
	}

	/** {@inheritDoc} */
	@Override
	public ParamModel clone() {
		try {
			// The clone gets its own copy of the parameter map.
			ParamModel copy = (ParamModel) super.clone();
			copy.params = new HashMap<String, String>(params);
			return copy;
		} catch (CloneNotSupportedException e) {
			// we implement cloneable,so it should be safe to ignore this
			// exception
			return null;
		}

	}

	/** {@inheritDoc} */
	@Override
	public void removeParam(String key) {
		params.remove(key);
	}

	@Override
	public Set<String> getKeyset() {
		// The returned key set is backed by the map, so removing keys from it removes parameters.
		return params.keySet();
	}

}
