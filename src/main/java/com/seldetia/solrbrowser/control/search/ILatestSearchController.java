package com.seldetia.solrbrowser.control.search;

import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Search controller for the latest documents: keeps the hits of its last search as field value
 * maps and the filter query as text for display.
 */
public interface ILatestSearchController extends ISearchController {

	/**
	 * Like search in ISearchController. shouldSave decides whether the response becomes the
	 * current response of the model.
	 */
	public SHIQueryResults search(SHIQuery query, boolean shouldSave);

	/**
	 * @return the hits of the last search, each as map of field name to values
	 */
	public List<Map<String, Collection<Object>>> getItems();

	/**
	 * Replaces the hits shown for the last search.
	 */
	public void setItems(List<Map<String, Collection<Object>>> items);

	/**
	 * @return the number of hits of the last search
	 */
	public int getSize();

	/**
	 * @return the configured number of entries to display
	 */
	public int getMaxDisplayedEntries();

	/**
	 * @return true if there are more hits than entries to display
	 */
	public boolean getIsDisplayMore();

	/**
	 * @return the filter query of the last search as text
	 */
	public String getFq();

}
