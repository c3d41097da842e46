package com.seldetia.solrbrowser.control.autosuggest.advanced;

/**
 * Last step for formatting the {@link AdvancedAutosuggestControllerImpl } results.
 * Maybe string replacements or cleanup.
 * 
 * 
 */
public interface IAdvancedAutosuggestFormatter {

	/**
	 * Takes and returns nothing, so any effect is on the implementation's own state.
	 */
	void format();
	
}
