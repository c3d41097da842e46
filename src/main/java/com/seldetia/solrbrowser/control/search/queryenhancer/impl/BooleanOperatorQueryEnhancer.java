/*
 * Turns configured operator words in the query string into Solr boolean syntax. On its first call
 * enhance loads the operator word lists. createTokens then splits q into words, single delimiter
 * characters and whole quoted or parenthesized groups. handleTokens rewrites that sequence: a NOT
 * word turns the next word into a "-" term, an AND or OR word wraps the preceding token or group
 * and the next word in parentheses, and every other token is copied. If the rewrite is non-empty
 * it replaces q.
 */
package com.seldetia.solrbrowser.control.search.queryenhancer.impl;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.util.entry.ListConfigEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.queryenhancer.ISHIQueryEnhancer;
import com.seldetia.solrbrowser.control.search.queryenhancer.impl.boolop.WordToken;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Interprets the configured boolean operators (AND, OR, NOT) in the query string.
 *
 * Quotes are supported (this will match the exact phrase)
 *
 */
public class BooleanOperatorQueryEnhancer extends Controller implements ISHIQueryEnhancer {

	/**
	 * Each operator is tied to the list config entry that holds its trigger words. Words under
	 * IGNORE are recognized as operators, but handleTokens has no case for them, so they are
	 * dropped from the output.
	 */
	private enum QueryOperator {
		AND(PropertieEntry.OPERATOR_ENHANCER_AND_OPERATOR),
		OR(PropertieEntry.OPERATOR_ENHANCER_OR_OPERATOR),
		NOT(PropertieEntry.OPERATOR_ENHANCER_NOT_OPERATOR),
		IGNORE(PropertieEntry.OPERATOR_ENHANCER_IGNORE_OPERATOR);

		private ListConfigEntry configEntry;

		QueryOperator(ListConfigEntry property) {
			this.configEntry = property;
		}

		public ListConfigEntry getConfigEntry() {
			return configEntry;
		}
	}

	/**
	 * Character pairs that open and close a group whose contents stay one token. QUOTES uses the
	 * same character at both ends, so handleTokenGroup toggles its state. NONE has null delimiters
	 * and never matches a lookup, because equals(null) is false.
	 */
	private enum TokenGroupDelimiter {
		CLOSURE("(", ")"),
		QUOTES("\"", "\""),
		NONE(null, null);

		private String startDelimiter;
		private String endDelimiter;

		TokenGroupDelimiter(String startDelimiter, String endDelimiter) {
			this.startDelimiter = startDelimiter;
			this.endDelimiter = endDelimiter;
		}

		public String getStartDelimiter() {
			return startDelimiter;
		}

		public String getEndDelimiter() {
			return endDelimiter;
		}

		public static TokenGroupDelimiter getGroupDelimiterByStart(String currentTokenDelimiter) {
			return findGroupDelimiter(currentTokenDelimiter, false).orElse(NONE);
		}

		public static TokenGroupDelimiter getGroupDelimiterByEnd(String currentTokenDelimiter) {
			return findGroupDelimiter(currentTokenDelimiter, true).orElse(NONE);
		}

		/**
		 * Returns the first constant in declaration order whose start delimiter (or, with
		 * checkEnd, end delimiter) equals the text. A double quote is found as QUOTES by either
		 * lookup.
		 */
		private static Optional<TokenGroupDelimiter> findGroupDelimiter(String currentTokenDelimiter, boolean checkEnd) {
			Predicate<TokenGroupDelimiter> filter = tgd -> currentTokenDelimiter.equals(tgd.getStartDelimiter());
			if (checkEnd) {
				filter = tgd -> currentTokenDelimiter.equals(tgd.getEndDelimiter());
			}
			return Arrays.asList(values()).stream().filter(filter).findFirst();
		}
	}

	/**
	 * Matches one character that is not a word character, a listed umlaut or ß, '*' or '-'.
	 * Spaces, quotes, parentheses and other punctuation therefore split tokens, while wildcards
	 * and hyphenated words stay whole.
	 */
	private static final Pattern TOKEN_DELIMITER_PATTERN = Pattern.compile("[^\\w" +
			"üäöÜÄÖß" +
			"*\\-]");

	/**
	 * Maps each operator to its configured words; init fills it from the configuration on the
	 * first enhance call.
	 */
	private Map<QueryOperator, List<String>> operators;
	private AtomicBoolean isInitialized;

	public BooleanOperatorQueryEnhancer() {
		this.operators = new HashMap<>();
		this.isInitialized = new AtomicBoolean(false);
	}

	@Override
	public void enhance(SHIQuery query) {
		if (isNotInitialized()) {
			init();
		}
		String queryString = query.getQ();
		List<String> tokens = createTokens(queryString);
		String adjustedQuery = handleTokens(tokens, query);
		// An empty q gives no tokens and an empty rewrite, so the query is left as it was.
		if (!adjustedQuery.isEmpty()) {
			query.setQ(adjustedQuery);
		}
	}

	private String handleTokens(Collection<String> tokens) {
		return handleTokens(tokens, new SHIQuery());
	}

	private String handleTokens(Collection<String> tokens, SHIQuery query) {
		StringBuilder resultQueryString = new StringBuilder();
		// Union of all configured words, IGNORE words included, used to spot operator tokens; a
		// token must equal a word exactly, so matching is case-sensitive.
		Set<String> operatorTokens = operators.values().stream().flatMap(Collection::stream).collect(Collectors.toSet());
		boolean isUsingConnectors = false;
		for (Iterator<String> tokenIterator = tokens.iterator(); tokenIterator.hasNext();) {
			String token = tokenIterator.next();
			if (operatorTokens.contains(token)) {
				// Resolves to the first operator in declaration order whose list holds the token,
				// so a word configured twice counts as AND before OR, before NOT, before IGNORE.
				QueryOperator operator = determineQueryOperator(token);
				switch (operator) {
					case AND:
					case OR:
						// operator.toString() is the enum name, so the output reads AND or OR
						// whatever configured word triggered it.
						handleConnector(resultQueryString, tokenIterator, operator.toString());
						isUsingConnectors = true;
						break;
					case NOT:
						handleNot(resultQueryString, tokenIterator);
						break;
				}
			} else {
				resultQueryString.append(token);
			}
		}
		// With connectors, mm=0% lets the grouped clauses decide matching, and every non-blank
		// token not negated with "-" gets "+" so it becomes mandatory, e.g. "(a OR b) c" turns into "+(a OR b) +c".
		if (isUsingConnectors) {
			query.addParam("mm", "0%");
			StringBuilder resultBuffer = new StringBuilder();
			for (String resultToken : createTokens(resultQueryString.toString())) {
				if (!resultToken.trim().isEmpty() && !resultToken.startsWith("-")) {
					resultBuffer.append("+");
				}
				resultBuffer.append(resultToken);
			}
			resultQueryString = resultBuffer;
		}
		return resultQueryString.toString();
	}

	/**
	 * Creates a negated query part.
	 *
	 * Example:
	 * Input (after "NOT"): " apple pear banana";
	 * Output: "-apple ".
	 *
	 * @param resultQueryString
	 * @param tokenIterator
	 */
	private void handleNot(StringBuilder resultQueryString, Iterator<String> tokenIterator) {
		// A trailing NOT with no token after it appends nothing, so the NOT itself disappears.
		if (tokenIterator.hasNext()) {
			WordToken nextWord = nextWord(tokenIterator);
			resultQueryString.append(MessageFormat.format("-{0}{1}", nextWord.getWord(), nextWord.getOverflow()));
		}
	}

	/**
	 * Reformats an {@link QueryOperator#AND} or {@link QueryOperator#OR} to a group
	 * of the previous and the next word, e.g. "(apple AND pear)".
	 *
	 * @param resultQueryString
	 * @param tokenIterator
	 * @param connector
	 */
	private void handleConnector(StringBuilder resultQueryString, Iterator<String> tokenIterator, String connector) {
		// a connector without a preceding token has nothing to join
		if (tokenIterator.hasNext() && resultQueryString.length() > 1) {
			// The next word is consumed first. previousToken is then cut from the result without
			// its final character, which is taken to be the separator before the connector: "apple
			// " with "AND" and "pear" gives start 0, previousToken "apple" and "(apple AND pear)".
			WordToken nextWord = nextWord(tokenIterator);
			int previousTokenStart = previousTokenStart(resultQueryString);
			previousTokenStart++;
			String previousToken = resultQueryString.substring(previousTokenStart, resultQueryString.length() - 1);
			if (!StringUtil.isNullOrEmpty(nextWord.getWord()) && !StringUtil.isNullOrEmpty(previousToken)) {
				// The previous token and its separator are removed before the group that replaces
				// them is appended.
				resultQueryString.delete(previousTokenStart, resultQueryString.length());
				resultQueryString.append(MessageFormat.format("({0} {1} {2}){3}", previousToken, connector, nextWord.getWord(), nextWord.getOverflow()));
			}
		}
	}

	/**
	 * If the result ends with ")" plus a separator, the group up to its matching "(" becomes the left side, so "(a
	 * OR b) AND c" nests as "((a OR b) AND c)". Otherwise the index of the last space before the
	 * separator is returned, or -1 when there is none; the caller adds 1.
	 */
	private int previousTokenStart(StringBuilder resultQueryString) {
		// length() - 2 skips the separator expected at the end; the length check in
		// handleConnector keeps the length at 2 or more.
		if (resultQueryString.charAt(resultQueryString.length() - 2) == ')') {
			int depth = 0;
			for (int i = resultQueryString.length() - 2; i >= 0; i--) {
				char c = resultQueryString.charAt(i);
				if (c == ')') {
					depth++;
				} else if (c == '(' && --depth == 0) {
					return i - 1;
				}
			}
			// With no matching "(" found, the caller's +1 makes the left side start at index 0, so
			// it covers the whole result.
			return -1;
		}
		return resultQueryString.lastIndexOf(" ", resultQueryString.length() - 2);
	}

	/**
	 * Skips blank tokens, then joins each following non-blank token into one word until it reaches
	 * a blank token, which is returned as overflow so the spacing after the word survives. For
	 * example " ", "foo", ".", "bar", " " gives word "foo.bar" and overflow " ".
	 */
	private WordToken nextWord(Iterator<String> tokenIterator) {
		WordToken result = null;
		if (tokenIterator.hasNext()) {
			String nextToken = tokenIterator.next();
			while (nextToken.trim().isEmpty() && tokenIterator.hasNext()) {
				nextToken = tokenIterator.next();
			}

			String bufferOverflow = "";
			if (tokenIterator.hasNext()) {
				String tokenBuffer = tokenIterator.next();
				while (!tokenBuffer.trim().isEmpty()) {
					nextToken = nextToken.concat(tokenBuffer);
					if (tokenIterator.hasNext()) {
						tokenBuffer = tokenIterator.next();
					} else {
						// Running out of tokens ends the loop with an empty overflow.
						tokenBuffer = "";
					}
				}
				if (tokenBuffer.trim().isEmpty()) {
					bufferOverflow = tokenBuffer;
				}
			}
			result = new WordToken(nextToken, bufferOverflow);
		}
		return result;
	}

	private QueryOperator determineQueryOperator(String token) {
		for (QueryOperator op : QueryOperator.values()) {
			if (operators.get(op).contains(token)) {
				return op;
			}
		}
		return null;
	}

	/**
	 * Produces text runs and single delimiter characters in order, with a group folded into one
	 * token: "a (b c) d" gives "a", " ", "(b c)", " ", "d".
	 */
	private List<String> createTokens(String queryString) {
		List<String> tokens = new ArrayList<>();
		Matcher tokenDelimiterMatcher = TOKEN_DELIMITER_PATTERN.matcher(queryString);
		int previousMatchIndex = 0;
		int currentMatchStart = 0;
		int currentMatchEnd = 0;
		while (tokenDelimiterMatcher.find()) {
			currentMatchStart = tokenDelimiterMatcher.start();
			currentMatchEnd = tokenDelimiterMatcher.end();
			String textBeforeDelimiter = queryString.substring(previousMatchIndex, currentMatchStart);
			if (!StringUtil.isNullOrEmpty(textBeforeDelimiter)) {
				tokens.add(textBeforeDelimiter);
			}
			StringBuilder tokenBuilder = new StringBuilder(queryString.substring(currentMatchStart, currentMatchEnd));
			// handleTokenGroup advances the shared matcher past a group, so the next find resumes
			// after the closing delimiter, and the returned end marks where the next plain text
			// starts.
			currentMatchEnd = handleTokenGroup(tokenDelimiterMatcher, tokenBuilder, queryString);
			tokens.add(tokenBuilder.toString());
			previousMatchIndex = currentMatchEnd;
		}
		// Adds the text after the last delimiter; the filter below removes it when it is empty.
		tokens.add(queryString.substring(previousMatchIndex, queryString.length()));
		return tokens.stream().filter(token -> !token.isEmpty()).collect(Collectors.toList());
	}

	private int handleTokenGroup(Matcher tokenDelimiterMatcher, StringBuilder tokenBuilder, String queryString) {
		// tokenBuilder already holds the opening character, so the copied range starts one past
		// it.
		int groupStart = tokenDelimiterMatcher.start() + 1; // +1 -> Ignore token group start
		Map<TokenGroupDelimiter, Boolean> groupStates = new HashMap<>();
		String currentTokenDelimiter = tokenDelimiterMatcher.group();
		TokenGroupDelimiter groupDelimiter = TokenGroupDelimiter.getGroupDelimiterByStart(currentTokenDelimiter);
		if (!groupDelimiter.equals(TokenGroupDelimiter.NONE)) {
			// The closing quote also matches as a start delimiter, so the opening quote is
			// recorded as open here for the toggle below.
			if (groupDelimiter.getStartDelimiter().equals(groupDelimiter.getEndDelimiter())) {
				groupStates.put(groupDelimiter, true);
			}
			int openGroups = 1;
			while (openGroups > 0 && tokenDelimiterMatcher.find()) {
				String delimiter = tokenDelimiterMatcher.group();
				TokenGroupDelimiter startDelimiter = TokenGroupDelimiter.getGroupDelimiterByStart(delimiter);
				TokenGroupDelimiter endDelimiter = TokenGroupDelimiter.getGroupDelimiterByEnd(delimiter);
				// Ordinary delimiters such as spaces do not change the nesting depth.
				if (startDelimiter.equals(TokenGroupDelimiter.NONE) && endDelimiter.equals(TokenGroupDelimiter.NONE)) {
					continue;
				} else if (startDelimiter.equals(endDelimiter)){
					boolean isOpen = groupStates.getOrDefault(startDelimiter, false);
					if (isOpen) {
						openGroups--;
					} else {
						openGroups++;
					}
					groupStates.put(startDelimiter, !isOpen);
				} else if (startDelimiter.equals(TokenGroupDelimiter.NONE)) {
					openGroups--;
				} else {
					openGroups++;
				}
			}
			// An unbalanced group runs to the end of the query: "\"a b" becomes the single token
			// "\"a b".
			if (openGroups != 0) {
				tokenBuilder.append(queryString.substring(groupStart));
				return queryString.length();
			}
			tokenBuilder.append(queryString.substring(groupStart, tokenDelimiterMatcher.end()));
		}
		// For a delimiter that starts no group, this is simply the end of that one character.
		return tokenDelimiterMatcher.end();
	}

	private boolean isNotInitialized() {
		/*
		 * compareAndSet returns true only when switching from false (default value) to true,
		 * so only the first caller gets true and performs the initialization.
		 */
		return isInitialized.compareAndSet(false, true);
	}

	/**
	 * Loads the word list of every operator, IGNORE included, because determineQueryOperator looks
	 * up each operator in the map.
	 */
	private void init() {
		for (QueryOperator op : QueryOperator.values()) {
			initOperator(op);
		}
	}

	private void initOperator(QueryOperator operator) {
		List<String> stringOperators = getProperty(operator.getConfigEntry());
		this.operators.put(operator, stringOperators);
	}

	@Override
	public String getName() {
		// Returns the fully qualified class name; setName ignores its argument.
		return this.getClass().getCanonicalName();
	}

	@Override
	public void setName(String name) { }

	public List<String> getProperty(ListConfigEntry propertyEntry) {
		return getConfiguration().getListEntry(getPropertyPrefix(), propertyEntry);
	}
}
