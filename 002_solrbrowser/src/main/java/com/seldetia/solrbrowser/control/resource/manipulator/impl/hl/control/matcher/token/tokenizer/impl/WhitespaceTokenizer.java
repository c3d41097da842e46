package com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.token.tokenizer.impl;

import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.token.tokenizer.ISearchTermTokenizer;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WhitespaceTokenizer implements ISearchTermTokenizer {

    @Override
    public void tokenize(String input, Set<String> tokenSet) {
        // Quoted text is kept as one token; ".+" is greedy, so everything from the first to the
        // last quote becomes a single token.
        Pattern termsToHighlightPattern = Pattern.compile("(\".+\")|(\\S+)");
        Matcher termMatcher = termsToHighlightPattern.matcher(input);

        while (termMatcher.find()) {
            tokenSet.add(termMatcher.group());
        }
    }
}
