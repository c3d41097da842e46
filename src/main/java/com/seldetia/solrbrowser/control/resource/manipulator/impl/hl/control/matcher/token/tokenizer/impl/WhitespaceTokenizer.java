package com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.token.tokenizer.impl;

import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.token.tokenizer.ISearchTermTokenizer;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WhitespaceTokenizer implements ISearchTermTokenizer {

    @Override
    public void tokenize(String input, Set<String> tokenSet) {
        // Quoted text is kept as one token; each quoted phrase ends at its own closing quote, so
        // separate phrases become separate tokens.
        Pattern termsToHighlightPattern = Pattern.compile("(\"[^\"]+\")|(\\S+)");
        Matcher termMatcher = termsToHighlightPattern.matcher(input);

        while (termMatcher.find()) {
            tokenSet.add(termMatcher.group());
        }
    }
}
