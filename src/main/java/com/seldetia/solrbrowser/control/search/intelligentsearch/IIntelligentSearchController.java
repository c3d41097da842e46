/*
 * Contract for a controller that runs top-hit searches over configured units.
 */
package com.seldetia.solrbrowser.control.search.intelligentsearch;

import java.util.List;

public interface IIntelligentSearchController {
	void searchTopHits();

	String getQueryString();

	void setUnitList(List<Object> unitList);

	public boolean isIntelligentSearch();
}
