package com.seldetia.solrbrowser.control.search;

import java.util.List;

/**
 * Supplies the sorts configured per tree alias, separately for a search and for a listing
 * without search. A sort is written as "field direction", several are separated by ",".
 */
public interface ISortProvider {

	/**
	 * @param alias the tree alias
	 * @return the sorts available for a search, or null if none are configured
	 */
	public String getAvailableSorts(String alias);

	/**
	 * @param alias the tree alias
	 * @return the sorts available without a search, or null if none are configured
	 */
	public String getNoSearchSorts(String alias);

	/**
	 * @param alias the tree alias
	 * @return the sorts without a search, or null
	 */
	public String getSortsString(String alias);

	/**
	 * @param alias the tree alias
	 * @param isSearch true for a search, false otherwise
	 * @return the sorts for the case, or null
	 */
	public String getSortsString(String alias, boolean isSearch);

	/**
	 * @param alias the tree alias
	 * @return the sort to apply for a search
	 */
	public String getSortString(String alias);

	/**
	 * @param alias the tree alias
	 * @param isSearch true for a search, false otherwise
	 * @return the sort to apply, e.g. "date desc", or null
	 */
	public String getSortString(String alias, boolean isSearch);

	/**
	 * @param alias the tree alias
	 * @return the field names of the sorts available for a search, or null
	 */
	public List<String> getAvailableSortsFields(String alias);

}
