package com.seldetia.solrbrowser.model;

/**
 * Write access to the request parameters of the current user.
 */
public interface IParamWrite extends IParamRead {

	/**
	 * Sets (or replaces) a parameter.
	 */
	void setParameter(String key, String value);

	/**
	 * Removes all parameters.
	 */
	void deleteAll();

	/**
	 * Removes one parameter.
	 */
	void removeParam(String key);
}
