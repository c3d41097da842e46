/*
 * Builds a case-insensitive character trie for each matching strategy from a set of search terms,
 * routing each term to one root by its shape. Quote and '*' characters are skipped when inserting,
 * so "*foo*" is stored as f-o-o under FULL_TRUNCATION and only the strategy records the
 * truncation. The node reached by a term's last kept character is marked as a possible end. Terms
 * that share a prefix share nodes.
 */
package com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model;

import com.seldetia.logger.impl.ISHILogger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class MatchingTree {

    private static final Pattern          SYMBOL_REGEX   = Pattern.compile("[^\\p{L}\\d\\s\\*\\?]");
    private static final List<Character>  ignoredChars   = Arrays.asList('*', '"');

    private Map<MatchingStrategy, MatchingTreeNode> treeRoots = new HashMap<>();

    public static MatchingTree generateMatchingTree(MatchingStrategy defaultStrategy,
                                                    Set<String> searchTerms) {
        MatchingTree tree = new MatchingTree();
        for (String term : searchTerms) {
            MatchingTreeNode currentNode = tree.getRootForTerm(term, defaultStrategy);
            for (int i = 0; i < term.length(); i++) {
                Character currentChar = term.charAt(i);
                if (shouldIgnoreForMatching(currentChar)) {
                    // ignore this char as it is represented by the node; e.g. start of a phrase or a full truncation
                    continue;
                }
                if (!currentNode.hasChild(currentChar)) {
                    currentNode.addChild(currentChar);
                }
                currentNode = currentNode.getChild(currentChar);
            }
            // An empty term, or one made only of '*' and quote characters, marks the root itself
            // as a possible end.
            currentNode.setCanBeLast(true);
        }
        return tree;
    }

    private static boolean shouldIgnoreForMatching(Character currentChar) {
        return ignoredChars.contains(currentChar);
    }

    private MatchingTreeNode getRootForTerm(String term,
                                            MatchingStrategy defaultStrategy) {
        MatchingTreeNode root = null;
        // The order of checks matters. The phrase check runs first, so "foo-bar*" goes to PHRASE
        // despite its '*'. Truncation is checked before '?', so "fo?o*" is RIGHT_TRUNCATION, with
        // '?' kept as a literal node.
        if (isPhraseOrMail(term)) {
            root = getOrCreateRootForStrategy(MatchingStrategy.PHRASE);
        }
        else if (containsTruncation(term)) {
            boolean startsWithTruncation = startsWithTruncation(term);
            boolean endsWithTruncation = endsWithTruncation(term);
            if (startsWithTruncation && endsWithTruncation) {
                root = getOrCreateRootForStrategy(MatchingStrategy.FULL_TRUNCATION);
            }
            else if (startsWithTruncation) {
                root = getOrCreateRootForStrategy(MatchingStrategy.LEFT_TRUNCATION);
            }
            else if (endsWithTruncation) {
                root = getOrCreateRootForStrategy(MatchingStrategy.RIGHT_TRUNCATION);
            }
            else {
                // A * only in the middle takes the default strategy.
                root = getOrCreateRootForStrategy(defaultStrategy);
            }
        }
        else if (containsWildcard(term)) {
            root = getOrCreateRootForStrategy(MatchingStrategy.WILDCARD);
        }
        else {
            root = getOrCreateRootForStrategy(defaultStrategy);
        }
        return root;

    }

    private boolean containsTruncation(String term) {
        return term.contains("*");
    }

    private boolean endsWithTruncation(String term) {
        return term.endsWith("*");
    }

    private boolean startsWithTruncation(String term) {
        return term.startsWith("*");
    }

    /**
     * Roots are created lazily, one for each strategy used by at least one term.
     */
    private MatchingTreeNode getOrCreateRootForStrategy(MatchingStrategy strategy) {
        if (!treeRoots.containsKey(strategy)) {
            treeRoots.put(strategy, new MatchingTreeNode(true));
        }
        return treeRoots.get(strategy);
    }

    private boolean containsWildcard(String term) {
        return term.contains("?");
    }

    private boolean isPhraseOrMail(String term) {
        return (term.startsWith("\"") && term.endsWith("\"")) || SYMBOL_REGEX.matcher(term).find();
    }

    private MatchingTree() {
    }

    /**
     * Logs each strategy and its tree only when debug output is on; the strategies come in HashMap
     * order.
     */
    public void printTree(ISHILogger logger) {
        if (logger.isDebugEnabled()) {
            for (MatchingStrategy strategy : this.treeRoots.keySet()) {
                logger.debug(strategy.toString());
                MatchingTreeNode rootNode = this.treeRoots.get(strategy);

                rootNode.printTree(0, logger);
                logger.debug("\n###########################################\n");
            }

        }
    }

    /**
     * Returns null for a strategy that no term was routed to, so callers must check the result.
     */
    public MatchingTreeNode getRootForStrategy(MatchingStrategy strategy) {
        return this.treeRoots.getOrDefault(strategy, null);
    }

}
