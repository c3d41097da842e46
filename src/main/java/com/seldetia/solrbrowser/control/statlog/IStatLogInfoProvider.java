package com.seldetia.solrbrowser.control.statlog;

import java.util.Map;

/**
 * Interface for components that can provide an additional info map to be logged together
 */
public interface IStatLogInfoProvider {

	/**
	 * May return null, which the logger treats as an empty map.
	 */
	Map<String, Object> getInfos();

}
