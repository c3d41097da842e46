/*
 * Contract for post-processing a hit list, where each hit maps field names to values, with a
 * per-hit check whether processing applies.
 */
package com.seldetia.solrbrowser.control.hitlist.enhancer;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface IHitEnhancer {

	public void enhance(List<Map<String, Collection<Object>>> resultList);

	/**
	 * prüft ob ein enhancement notwendig ist
	 */
	public boolean shouldEnhance(Map<String, Collection<Object>> result);

}
