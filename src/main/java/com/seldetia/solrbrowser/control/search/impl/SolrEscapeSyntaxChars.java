package com.seldetia.solrbrowser.control.search.impl;

public class SolrEscapeSyntaxChars extends AEscapeSyntaxChars {
	
	/**
	 * Contains all characters that have to be escaped, cause they are used for Solr syntax
	 */
	private static final String[] charsToEscape = new String[] {"\\", "+", "-", "&", "|", "!", "(", ")", "{", "}", "[", "]", "^", "~", "*", "?", ":", "\"", "/"};
	
	@Override
	public String escapeSyntaxChars(String searchString, boolean spaceToo) {
		// The match-all query "*:*" and null are returned unchanged.
		if (searchString != null && !searchString.equals("*:*")) {
			// Escape each syntax character; standalone dashes are removed before escaping
			for (int i = 0; i < charsToEscape.length; i++) {
				// Dashes standing alone as words are removed before escaping, e.g. "a - b" becomes
				// "a b", while "a-b" becomes "a\-b".
				if (charsToEscape[i].equals("-")) {
					if (searchString.startsWith("- ")) {
						searchString = searchString.substring(2);
					}
					if (searchString.endsWith(" -")) {
						searchString = searchString.substring(0, searchString.length() - 2);
					}
					searchString = searchString.replace(" - ", " ");
				}
				// Backslash is first in the array so the backslashes added for later characters
				// are not escaped again.
				searchString = searchString.replace(charsToEscape[i], "\\" + charsToEscape[i]);
			}

			if (spaceToo) {
				searchString = searchString.replace(" ", "\\ ");
			}

			return searchString;
		} else {
			return searchString;
		}
	}
	
}
