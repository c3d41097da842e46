/*
 * Contract for storing named parameter value arrays, with bulk set, single set, read and clear
 * operations.
 */
package com.seldetia.solrbrowser.model.paramcontainer;

import java.util.HashMap;
import java.util.Map;

public interface ISavedParam {
	Map<String, String[]> params = new HashMap<String, String[]>();

	void setParams(Map<String, String[]> params);
	
	void setParam(String name, String[] value);
	void setSingleParam(String name, String[] value);
	
	Map<String, String[]> getParams();

	void clearParams();
	
}
