/*
 * Contract for splitting input into tokens added to a caller's set.
 */
package com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.token.tokenizer;

import java.util.Set;

public interface ISearchTermTokenizer {

    void tokenize(String input, Set<String> tokenSet);
}
