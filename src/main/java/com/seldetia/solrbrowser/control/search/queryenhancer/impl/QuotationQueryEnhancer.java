package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIFilterQuery;
import com.seldetia.solrbrowser.model.query.SHIFilterQueryContainer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Übernimmt Begriffe in Double Quotes sowie Zahlen aus dem Suchstring als Filterquery auf das Phrasen-Suchfeld.
 *
 */

public class QuotationQueryEnhancer extends Controller implements ISHIQueryEnhancer {

    private static final String REGEX_QUOTES_TERM = "\"(.+?)\"";
    private static final String REGEX_DIGITS = "\\d+";
    @SuppressWarnings("unused")
	private static final String REGEX_DATE = "\\d{2}\\.\\d{2}\\.\\d{4}";
    /**
     * Joins to ("(.+?)")|(\d+), so one term matches only if it is entirely a quoted text or
     * entirely digits. Empty quotes ("") do not match because .+ needs at least one character.
     */
    private static final String REGEX_COMPLETE = String.join(")|(", "(" + QuotationQueryEnhancer.REGEX_QUOTES_TERM,
	    QuotationQueryEnhancer.REGEX_DIGITS + ")");
    private static final Pattern QUOTES_PATTERN = Pattern.compile(QuotationQueryEnhancer.REGEX_QUOTES_TERM);
    private static final Pattern ENHANCER_PATTERN = Pattern.compile(QuotationQueryEnhancer.REGEX_COMPLETE);
    private static final String SEARCH_SEPARATOR = ":";
    @SuppressWarnings("unused")
	private static final String SEARCH_WILDCARD = "*";
    private static final Character SPACE = ' ';

    @Override
    public void enhance(SHIQuery query) {
	String q = "";
	SHIFilterQueryContainer fqContainer = new SHIFilterQueryContainer();
	fqContainer.setOperator(SHIQueryType.QueryOperator.AND);
	String searchFieldPhrase = getSearchFieldPhraseProperty();
	String searchTerms = query.getQ();
	List<String> searchTermList = splitSearchTerms(searchTerms);
	// Each matching term becomes its own filter query on the phrase field, e.g. phrase:"super
	// toll" or phrase:2020, and the container's AND requires all of them.
	for (String searchTerm : searchTermList) {
	    Matcher quotesMatcher = ENHANCER_PATTERN.matcher(searchTerm);
	    if (quotesMatcher.matches()) {
		SHIFilterQuery fq = new SHIFilterQuery(searchFieldPhrase + SEARCH_SEPARATOR + searchTerm);
		fqContainer.addFilterQueryEntry(fq);
	    } else {
		if (!q.isEmpty()) {
		    q += " ";
		}
		q += searchTerm;
	    }
	}
	// The container and the highlight fields are set only if at least one term matched.
	// Highlighting is then replaced by the phrase field alone.
	if (!fqContainer.getFilterQueryEntries().isEmpty()) {
	    query.addFq(fqContainer);
	    query.setHighlightFields(Arrays.asList(searchFieldPhrase));
	}
    }

    /**
     * Extrahiert Quotes als separate Strings und zerlegt die restlichen Wörter an Leerzeichen
     * Bsp:
     * Nun ist dies "super toll" das bekommen wir noch "separat"
     * Zurückgegeben wird eine Liste
     * {
     * "super toll"
     * "separat"
     * Nun
     * ist
     * dies
     * das
     * bekommen
     * wir
     * noch
     * }
     * 
     * @param searchTerms Der vollständige Suchstring
     * @return String-ArrayList, bei welchem jeder Eintrag ein Quote oder ein einzelnes Wort beinhaltet
     */
    private List<String> splitSearchTerms(String searchTerms) {
	Matcher quotesMatcher = QUOTES_PATTERN.matcher(searchTerms);
	List<String> termParts = new ArrayList<>();
	// Erst alles in Quotes separieren und hinzufügen
	while (quotesMatcher.find()) {
	    String quotedString = quotesMatcher.group();
	    termParts.add(quotedString);
	}
	// Quoted Terme aus String entfernen und den übrig bleibenden String mit Leerzeichen stückeln
	for (String part : termParts) {
	    // Pattern.quote makes regex characters inside the quoted text literal. replaceFirst
	    // removes one occurrence per collected part, so a repeated quote is removed once for each
	    // time it was found.
	    searchTerms = searchTerms.replaceFirst(Pattern.quote(part), "");
	}
	searchTerms.trim();
	// Splitting on a single space with StringUtils drops empty tokens left where quotes were
	// removed.
	termParts.addAll(Arrays.asList(StringUtils.split(searchTerms, SPACE)));
	return termParts;
    }

    /**
     * Read from the configuration under propertyPrefix on every call.
     */
    public String getSearchFieldPhraseProperty() {
	return getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.FTS_FIELD_PHRASE_SEARCH);
    }

    @Override
    public String getName() {
	return null;
    }

    @Override
    public void setName(String name) {

    }

}
