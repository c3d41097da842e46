package com.seldetia.solrbrowser.control.autosuggest.structured;

import com.seldetia.solrbrowser.model.autosuggest.IAutosuggestItem;

/**
 * Turns one autosuggest item into the single string a client receives for it.
 */
public interface IAutosuggestItemFormatter {

	/**
	 * format the {@link IAutosuggestItem} to rendered string
	 * @param item		the autosuggest item
	 * @return          the formatted autosuggest item
	 */
	String format(IAutosuggestItem item);
	
}
