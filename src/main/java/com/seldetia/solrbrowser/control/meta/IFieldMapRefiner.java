package com.seldetia.solrbrowser.control.meta;

import java.util.Map;

/**
 * Interface for Map refiner
 *
 */
public interface IFieldMapRefiner {

	/**
	 * enhances the given map
	 * @param metaMap (will be modified)
	 */
	void enhance(Map<String, Object[]> metaMap);
	
}
