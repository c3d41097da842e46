/*
 * Holds the settings for one highlighting pass: the start and end tags wrapped around matches,
 * markup for links to the previous and next match, the search terms, the search-term preprocessor
 * list, and the default matching and highlight strategies. The constructor gives every field a
 * default, so a getter returns null only after its setter was given null.
 */
package com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HighlightingInstructions {

    private static final String          endTagFormat     = "</{0}>";
    /**
     * Group 1 captures the word characters right after '<', and anything before the closing '>'
     * goes to group 2, so "<em class="x">" yields the tag name em.
     */
    private static final Pattern         tagnamePattern   = Pattern.compile("<(\\w+)(.+)?>");

    private String                       highlightStartTag;
    private String                       highlightEndTag;
    private String                       linkToNext;
    private String                       linkToPrev;
    private MatchingStrategy             defaultMatchingStrategy;
    private HighlightStrategy            highlightStrategy;
    private Set<String>                  searchTerms;
    private List<String>                 searchTermPreprocessors;

    public HighlightingInstructions() {
        this.highlightStartTag = "<b>";
        this.highlightEndTag = "</b>";
        this.linkToNext = "<span class=\"hlNext\" onclick=\"highlight.toNextHighlight(event, this);\"></span>";
        this.linkToPrev = "<span class=\"hlPrev\" onclick=\"highlight.toPreviousHighlight(event, this);\"></span>";
        this.searchTerms = new HashSet<>();
        // List.of() is immutable, so preprocessors must be changed through the setter rather than
        // by adding to this list.
        this.searchTermPreprocessors = List.of();
        this.defaultMatchingStrategy = MatchingStrategy.FULLTERM;
        this.highlightStrategy = HighlightStrategy.TAG;

    }

    /**
     * Derives the end tag from the start tag's name, so "<mark>" gives "</mark>", and it clears
     * both link markups. A start tag that does not match the pattern, such as "mark", leaves every
     * setting unchanged.
     */
    public void setHighlightTags(String startTag) {
        Matcher tagNameMatcher = tagnamePattern.matcher(startTag);
        if (tagNameMatcher.matches()) {
            String endTag = MessageFormat.format(endTagFormat, tagNameMatcher.group(1));
            setHighlightTags(startTag, endTag, "", "");
        }
    }

    /**
     * The previous-match link comes before the next-match link in the parameter order.
     */
    public void setHighlightTags(String startTag,
                                 String endTag,
                                 String linkToPrev,
                                 String linkToNext) {
        this.highlightStartTag = startTag;
        this.highlightEndTag = endTag;
        setLinkToNext(linkToNext);
        setLinkToPrev(linkToPrev);
    }

    public String getHighlightStartTag() {
        return highlightStartTag;
    }

    /**
     * Keeps the caller's set itself, so later changes to that set show through getSearchTerms.
     */
    public void setSearchTerms(Set<String> highlightTerms) {
        this.searchTerms = highlightTerms;
    }

    public String getHighlightEndTag() {
        return highlightEndTag;
    }

    public Set<String> getSearchTerms() {
        return searchTerms;
    }

    public HighlightStrategy getHighlightStrategy() {
        return highlightStrategy;
    }

    public MatchingStrategy getDefaultMatchingStrategy() {
        return defaultMatchingStrategy;
    }

    public void setDefaultMatchingStrategy(MatchingStrategy matchingStrategy) {
        this.defaultMatchingStrategy = matchingStrategy;
    }

    public List<String> getSearchTermPreprocessors() {
        return searchTermPreprocessors;
    }

    public void setSearchTermPreprocessors(List<String> searchTermPreprocessors) {
        this.searchTermPreprocessors = searchTermPreprocessors;
    }

    public void setHighlightStrategy(HighlightStrategy highlightStrategy) {
        this.highlightStrategy = highlightStrategy;
    }

    public String getLinkToNext() {
        return linkToNext;
    }

    public void setLinkToNext(String linkToNext) {
        this.linkToNext = linkToNext;
    }

    public String getLinkToPrev() {
        return linkToPrev;
    }

    public void setLinkToPrev(String linkToPrev) {
        this.linkToPrev = linkToPrev;
    }

}
