package com.seldetia.solrbrowser.model;

import java.util.HashMap;
import java.util.Set;

/**
 * Read access to the request parameters of the current user.
 */
public interface IParamRead {

	/**
	 * @param key parameter name
	 * @return the parameter value, or null if the parameter is not set
	 */
	String getParam(String key);

	/**
	 * @return names of all set parameters
	 */
	Set<String> getKeyset();

	/**
	 * @return all parameters as name to value map
	 */
	HashMap<String, String> getHashMap();
}
