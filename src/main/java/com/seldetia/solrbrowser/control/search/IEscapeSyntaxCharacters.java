package com.seldetia.solrbrowser.control.search;

/**
 * Escapes the characters of a search string that the search engine would read as query syntax.
 */
public interface IEscapeSyntaxCharacters {

	/**
	 * Escapes the syntax characters of the search string; spaces are left as they are.
	 *
	 * @param searchString the text to escape
	 * @return the escaped text
	 */
	public String escapeSyntaxChars(String searchString);

	/**
	 * Escapes the syntax characters of the search string.
	 *
	 * @param searchString the text to escape
	 * @param spaceToo true to escape spaces as well
	 * @return the escaped text
	 */
	public String escapeSyntaxChars(String searchString, boolean spaceToo);

}
