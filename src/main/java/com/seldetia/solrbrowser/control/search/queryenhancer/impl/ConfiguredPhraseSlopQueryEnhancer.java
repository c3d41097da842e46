package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * This class adds phrase slop to the query, depending on a configured set of rules:
 * <ul>
 * <li>minimum number of tokens in the query</li>
 * <li>maximum token length; longer tokens count as noise</li>
 * <li>allowed noise: the lengths up to which noise tokens are still accepted</li>
 * <li>sanatize pattern: matches in the query are replaced by a space</li>
 * <li>search field: the optional field for the search term</li>
 * <li>slop distance</li>
 * </ul>
 */
public class ConfiguredPhraseSlopQueryEnhancer extends Controller implements ISHIQueryEnhancer {

    /** The name */
    String name = "ConfiguredPhraseSlopQueryEnhancer";

    @SuppressWarnings("deprecation")
    @Override
    public void enhance(SHIQuery query) {

        // Missing or non-positive values for min tokens, max token length or distance, or an empty
        // sanitize pattern, turn the enhancer off below.
        int minTokens = getConfiguration().getIntEntry(propertyPrefix, PropertieEntry.CONFIG_PHRASE_SLOP_MIN_TOKENS);
        int maxTokenLength =
                getConfiguration().getIntEntry(propertyPrefix, PropertieEntry.CONFIG_PHRASE_SLOP_MAX_TOKEN_LENGTH);
        List<String> allowedNoise =
                getConfiguration().getListEntry(propertyPrefix, PropertieEntry.CONFIG_PHRASE_SLOP_ALLOWED_NOISE);
        String sanatizePattern =
                getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.CONFIG_PHRASE_SLOP_SANATIZE_PATTERN);
        String searchField =
                getConfiguration().getStringEntry(propertyPrefix, PropertieEntry.REGEX_PHRASE_SLOP_SEARCH_FIELD);
        int maxDistance = getConfiguration().getIntEntry(propertyPrefix, PropertieEntry.REGEX_PHRASE_SLOP_DISTANCE);

        // no rule set configured
        if (minTokens < 1 || maxTokenLength < 1 || StringUtil.isNullOrEmpty(sanatizePattern) || maxDistance < 1) {
            return;
        }

        String phraseSlopDelimiter = " ";

        // The sanitize pattern is used as a regex and each match becomes a space. Example: with
        // pattern "[-,]", "a-b,c" becomes "a b c".
        String currentQueryString = query.getQ().replaceAll(sanatizePattern, phraseSlopDelimiter);

        // Tokens only decide whether the rule applies; the quoted phrase below uses the sanitized
        // string as it stands, not the lowercased tokens.
        String[] tokens = currentQueryString.trim().toLowerCase().split("\\s+");

        // check for enough tokens
        if (tokens.length < minTokens) {
            return;
        }

        boolean activateEnhancer = false;
        List<Integer> current_noise = new ArrayList<Integer>();
        for (String currentToken : tokens) {
            // A token longer than maxTokenLength counts as noise, and its length is recorded.
            if (currentToken.length() > maxTokenLength) {
                current_noise.add(currentToken.length());
            }
        }

        // check noise rules
        if (current_noise.isEmpty()) {
            // no noise, so the enhancer applies
            activateEnhancer = true;

        } else if (allowedNoise == null || current_noise.size() > allowedNoise.size()) {
            // too much noise

        } else {
            // each noise token has to be covered by a distinct allowed noise length
            Collections.sort(current_noise);
            // Each allowed noise entry must parse as an integer, otherwise a NumberFormatException
            // is thrown.
            List<Integer> allowedIntegerNoise =
                    allowedNoise.stream().map(Integer::parseInt).collect(Collectors.toList());
            Collections.sort(allowedIntegerNoise);

            // Greedy match over the sorted lists, iterating over copies so that removing items is
            // allowed. Example: noise [7, 9] with allowed [8, 10] covers 7 with 8 and 9 with 10,
            // so the enhancer applies; noise [9, 9] with allowed [8, 10] leaves one 9 uncovered.
            for (int singleNoise : new ArrayList<>(current_noise)) {
                for (int singleAllowedNoise : new ArrayList<>(allowedIntegerNoise)) {
                    if (singleNoise <= singleAllowedNoise) {
                        // The cast removes by value rather than by index.
                        allowedIntegerNoise.remove((Integer) singleAllowedNoise);
                        current_noise.remove((Integer) singleNoise);
                        break;
                    }
                }
            }

            if (current_noise.size() < 1) {
                activateEnhancer = true;
            }

        }

        if (activateEnhancer) {
            StringBuilder resultQuery = new StringBuilder();

            // Without a search field the phrase is left unqualified.
            resultQuery.append(StringUtil.isNullOrEmpty(searchField) ? "" : searchField.concat(":"));

            resultQuery.append("\"");
            resultQuery.append(currentQueryString);
            resultQuery.append("\"~");
            resultQuery.append(maxDistance);

            // Example: field "title", text "big red dog", distance 2 gives title:"big red dog"~2.
            query.setQ(resultQuery.toString().trim());

        }

    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    // unused; always matches
    private boolean matchesConfiguredRules(String currentQueryString) {
        return true;
    }
}
