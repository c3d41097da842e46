package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.control.search.IEscapeSyntaxCharacters;
import com.seldetia.solrbrowser.model.query.SHIQuery;

/**
 * <p>
 * Escapes the search syntax characters in the search string of the query, so user input is searched
 * as text. Which characters are escaped is decided by the set {@link IEscapeSyntaxCharacters}.
 *
 */
public class EscapeSearchSyntaxSpecialCharsQueryEnhancer extends ABaseSHIQueryEnhancer {

	private IEscapeSyntaxCharacters escapeSyntaxCharacters;

	@Override
	public void enhance(SHIQuery query) {
		// Without an escaper the query stays unchanged.
		if (escapeSyntaxCharacters != null) {
			// Everything in q is escaped, including syntax added by enhancers that ran before this
			// one.
			query.setQ(escapeSyntaxCharacters.escapeSyntaxChars(query.getQ()));
		}
	}

	/**
	 * Leaving this unset makes enhance a no-op.
	 */
	public void setEscapeSyntaxCharacters(IEscapeSyntaxCharacters escapeSyntaxCharacters) {
		this.escapeSyntaxCharacters = escapeSyntaxCharacters;
	}
}
