/*
 * Collects the character sequences to highlight and remembers the term that matched last. A match
 * counts as found only while that term is non-empty.
 */
package com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model;

import java.util.ArrayList;
import java.util.List;

public class MatchingResult {

    private List<List<Character>> toHighlight;
    private List<Character>       matchedTerm;

    public MatchingResult() {
        toHighlight = new ArrayList<>();
        matchedTerm = new ArrayList<>();
    }

    public boolean isMatchFound() {
        return !this.matchedTerm.isEmpty();
    }

    public List<List<Character>> getToHighlight() {
        return toHighlight;
    }

    /**
     * Uses the matched term as the highlighted text as well. Both setMatch variants append to the
     * highlight list, while setMatches replaces the whole list.
     */
    public void setMatch(List<Character> matchedTerm) {
        this.toHighlight.add(matchedTerm);
        this.matchedTerm = matchedTerm;
    }

    public void setMatch(List<Character> toHighlight,
                         List<Character> matchedTerm) {
        this.toHighlight.add(toHighlight);
        this.matchedTerm = matchedTerm;
    }

    public void setMatches(List<List<Character>> toHighlight,
                           List<Character> currentWord) {
        this.toHighlight = toHighlight;
        this.matchedTerm = currentWord;
    }

    public List<Character> getMatchedTerm() {
        return matchedTerm;
    }

}
