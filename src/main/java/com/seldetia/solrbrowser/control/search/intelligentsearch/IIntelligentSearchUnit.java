/*
 * Contract for a unit that searches top hits for one query string.
 */
package com.seldetia.solrbrowser.control.search.intelligentsearch;

public interface IIntelligentSearchUnit {

	void searchTopHitsForQuery(String sQuery);

	String getName();
}
