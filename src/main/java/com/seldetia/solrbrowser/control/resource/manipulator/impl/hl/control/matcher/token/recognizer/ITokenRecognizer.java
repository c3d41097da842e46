/*
 * Contract for deciding whether a token string counts as special.
 */
package com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.token.recognizer;

public interface ITokenRecognizer {

    boolean isSpecialToken(String token);
}
