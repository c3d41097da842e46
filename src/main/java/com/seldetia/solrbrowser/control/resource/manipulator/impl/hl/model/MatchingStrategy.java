/*
 * Matching modes that key MatchingTree's roots; FULLTERM is the instructions' default.
 */
package com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model;

public enum MatchingStrategy {
    FULLTERM,
    PARTIAL,
    RIGHT_TRUNCATION,
    LEFT_TRUNCATION,
    FULL_TRUNCATION,
    PHRASE,
    WILDCARD;
}
