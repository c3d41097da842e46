package com.seldetia.solrbrowser.presenter.template.placeholder;

import java.util.List;

/**
 * Interface of a class that can provide a string to replace a placeholder.
 */
public interface IPlaceholderFormatter {

	/**
	 * Returns a string to replace the placeholder with.
	 * 
	 * @param placeholder
	 *            The current placeholder.
	 * @return A string that can be used to replace the placeholder.
	 * @see #getPlaceholders()
	 */
	public String format(String placeholder);

	/**
	 * Returns the strings that identify the placeholders handled by this
	 * formatter.
	 * 
	 * @return A list of placeholders.
	 */
	public List<String> getPlaceholders();
}
