/*
 * One trie node whose children are keyed by lowercased characters, so lookups in either case reach
 * the same child. Roots carry no character, and their direct children are flagged as first
 * children. canBeLast marks the nodes where a search term ends.
 */
package com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model;

import com.seldetia.logger.impl.ISHILogger;

import java.util.HashMap;

public class MatchingTreeNode {

    private HashMap<Character, MatchingTreeNode> childrenMap;
    private Character                       nodeCharacter;
    private boolean                         isRoot;
    private boolean                         isFirstChild;
    private boolean                         canBeLast;

    /**
     * isRoot is the only setting taken from the argument; the character stays null until addChild
     * sets it.
     */
    public MatchingTreeNode(boolean isRoot) {
        this.childrenMap = new HashMap<>();
        this.nodeCharacter = null;
        this.isRoot = false;
        this.isFirstChild = false;
        this.canBeLast = false;
        this.isRoot = isRoot;
    }

    public MatchingTreeNode() {
        this(false);
    }

    public boolean hasChild(Character potentialChild) {
        return this.childrenMap.containsKey(Character.toLowerCase(potentialChild));
    }

    /**
     * Overwrites any existing child for the same character and drops its subtree, so callers check
     * hasChild first, as MatchingTree does.
     */
    public void addChild(Character newChild) {
        MatchingTreeNode childNode = new MatchingTreeNode();
        if (this.isRoot) {
            childNode.isFirstChild = true;
        }
        childNode.setCharacter(Character.toLowerCase(newChild));
        this.childrenMap.put(Character.toLowerCase(newChild), childNode);
    }

    private void setCharacter(char character) {
        this.nodeCharacter = character;
    }

    public Character getCharacter() {
        return this.nodeCharacter;
    }

    public MatchingTreeNode getChild(Character currentChar) {
        return this.childrenMap.get(Character.toLowerCase(currentChar));
    }

    public boolean isFirstChild() {
        return this.isFirstChild;
    }

    public void setIsFirstChild(boolean isFirstChild) {
        this.isFirstChild = isFirstChild;
    }
    
    public boolean canBeLast() {
        return this.canBeLast;
    }
    
    public void setCanBeLast(boolean canBeLast) {
        this.canBeLast = canBeLast;
    }
    
    public boolean hasChildren() {
        return !childrenMap.isEmpty();
    }

    /**
     * Prints depth-first with three spaces per level. The root prints nothing, so its children
     * appear at level 1 with three spaces.
     */
    public void printTree(int level,
                          ISHILogger logger) {
        if (!this.isRoot) {
            String nodeOutput = "";
            for (int i = 0; i < level; i++) {
                nodeOutput += "   ";
            }
            nodeOutput += this.nodeCharacter;

            logger.debug(nodeOutput);
        }

        for (MatchingTreeNode child : this.childrenMap.values()) {
            child.printTree(level + 1, logger);
        }
    }

}
