package com.seldetia.solrbrowser.control.tree.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.tree.ITreeDataController;
import com.seldetia.solrbrowser.dataaccess.ITree;
import com.seldetia.solrbrowser.model.tree.IStatefulTreeNode;
import com.seldetia.solrbrowser.model.tree.ITreeNodeStatus.CheckedState;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the check state of a tree: explicitly checked aliases, partially checked ancestors, and a
 * pipe-delimited filter query built from them. A node is also reported CHECKED when any ancestor
 * is explicitly checked. Not synchronized.
 */
public class CheckedStateHandler {

    /** The logger. */
    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(CheckedStateHandler.class);

    /** the tree access needed to gather data */
    private ITree treeAccess = null;

    /**
     * Used only to look up a node's level or data when needed; must be set before modifyFq with a
     * negative level or updateCheckedNodes run.
     */
    private ITreeDataController treeDataController = null;

    /** the set of aliasses. */
    private Set<String> checkedAliasses = new HashSet<String>();

    /** the set of checked nodes. */
    private Map<String, IStatefulTreeNode> checkedNodes = new HashMap<String, IStatefulTreeNode>();

    /** the filter query string. */
    private StringBuffer fq = new StringBuffer("|");

    /** the set of aliasses. */
    private Set<String> partialCheckedAliasses = new HashSet<String>();

    /**
     * Sets the tree access.
     *
     * @param treeAccess
     *            the treeAccess to set
     */
    public void setTreeAccess(ITree treeAccess) {
        this.treeAccess = treeAccess;
    }

    /**
     * Sets the treeDataController.
     *
     * @param treeDataController
     *            the treeDataController to set
     */
    public void setTreeDataController(ITreeDataController treeDataController) {
        this.treeDataController = treeDataController;
    }

    /**
     * Toggles the CheckedState of the tree node by adding or removing nodes from the checked list as necessary. <br>
     * If a node is partially checked and this method is called, the state will be toggled to CHECKED.
     *
     * @param alias
     *            the alias of the node to toggle
     * @return the new CheckedState
     */
    public CheckedState toggleCheckedState(String alias) {
        if (StringUtil.isNullOrEmpty(alias)) {
            LOGGER.error("empty alias");
            return null;
        }
        // Partial or unchecked states both go to check, so toggling a partially checked node
        // checks it.
        if (getCheckedState(alias, null) == CheckedState.CHECKED) {
            uncheck(alias);
            return CheckedState.UNCHECKED;
        }
        check(alias);
        return CheckedState.CHECKED;
    }

    /**
     * Gets a map of all parents and it's CheckedStates for a specific node.
     *
     * @param alias
     *            the alias of the node you want to now all parents and states from
     * @return the states
     */
    public Map<String, CheckedState> getCheckedStatesForNodeAndParents(String alias) {
        Map<String, CheckedState> retMap = null;
        // Parent lists are used here and below as ordered from the nearest parent upward; index 0
        // is the direct parent.
        List<String> parentAliasses = treeAccess.getParentAliasses(alias);
        if (parentAliasses == null) {
            retMap = new HashMap<String, CheckedState>(1);
        } else {
            retMap = new HashMap<String, CheckedState>(parentAliasses.size() + 1);
            for (String currentAlias : parentAliasses) {
                retMap.put(currentAlias, getCheckedState(currentAlias, null));
            }
        }
        // The node itself is added last and overwrites any equal key from the parent list.
        retMap.put(alias, getCheckedState(alias, null));
        return retMap;
    }

    /**
     * Checks.
     *
     * @param alias
     *            the alias
     */
    public void check(String alias) {

        if (StringUtil.isNullOrEmpty(alias)) {
            LOGGER.error("empty alias");
            return;
        }

        // Checking a node subsumes its descendants, which are removed from all lists and the
        // filter query next.
        checkedAliasses.add(alias);
        // alias has to be check ==> don't save it as partial checked
        partialCheckedAliasses.remove(alias);

        List<String> children = treeAccess.getDirectChildAliasses(alias);
        List<String> parents = treeAccess.getParentAliasses(alias);
        int level = 0;
        if (parents != null) {
            // The node's level equals its number of ancestors, so a top-level node under no
            // parents has level 0.
            level = parents.size();
        }

        // Children sit one level below the checked node, so their filter entries are removed at
        // level + 1.
        removeFromCheckedListsRecursively(children, level + 1);

        boolean fqModified = false;
        if (parents != null) {

            boolean isPartialChecked = false;
            for (int i = 0; i < parents.size(); i++) {
                String parent = parents.get(i);
                if (isPartialChecked) {
                    partialCheckedAliasses.add(parent);
                } else {
                    // we got a solid chain if now all children of parent are checked
                    children = treeAccess.getDirectChildAliasses(parent);
                    // When every child of a parent is now checked the children collapse into the
                    // parent. Once one parent is only partial, every further ancestor is only
                    // marked partial as well.
                    if (isAllAliassesInSet(children, checkedAliasses)) {
                        removeFromCheckedListsRecursively(children, level - i);
                        checkedAliasses.add(parent);
                        // The parent at index i sits at level - i - 1; a node at level 3 has its
                        // direct parent at 2.
                        modifyFq(true, parent, level - i - 1, false);
                        fqModified = true;
                        partialCheckedAliasses.remove(parent);
                    } else {
                        isPartialChecked = true;
                        partialCheckedAliasses.add(parent);
                    }
                }
            }
        }
        // The alias gets its own entry only when no ancestor absorbed it; otherwise the topmost
        // collapsed parent stands for it.
        if (!fqModified) {
            // no fq modification is done previously in parent part
            // ==> we can add the alias on the fly
            modifyFq(true, alias, level, false);
        }
    }

    /**
     * Modifies the filter query by adding or removing an alias-level chain. If an identical chain with the opposite sign exists in the filter query this chain will be removed (this is
     * done because a chain with the same level and alias cannot exist with both signs simultaneously). In that case the new chain will only be added, if {@code forceAdd} is
     * {@code true}; otherwise the new chain is added if it is not already present.
     *
     * @param append
     *            if true, adds the alias-level chain with a positive sign, otherwise with a negative sign
     * @param alias
     *            the alias the alias
     * @param level
     *            the level the level. If set to negative number, the level is requested from the node.
     * @param forceAdd
     *            if set to {@code true}, the chain will be added to the filter query, even if an equivalent chain with the inverse sign was removed from the filter query
     */
    private void modifyFq(boolean append, String alias, int level, boolean forceAdd) {
        if (level < 0) {
            LOGGER.debug("got minus level, have to request it");
            level = treeDataController.getNode(alias, true).getData().getLevel();
        }
        // A matching entry of the opposite sign cancels out: unchecking a previously checked chain
        // just deletes it unless forceAdd is set.
        boolean oppositeRemoved = removeFromFq(!append, alias, level);
        String sign;
        if (append) {
            sign = "";
        } else {
            sign = "-";
        }
        String aliasEntry = "|" + sign + level + ":" + alias + "|";
        if (fq.indexOf(aliasEntry) > -1) {
            return;
        }
        if (!oppositeRemoved || forceAdd) {
            // The trailing '|' is replaced by the entry, which itself ends with '|', so the
            // closing delimiter is kept.
            fq.replace(fq.length() - 1, fq.length(), aliasEntry);
        }
    }

    /**
     * Removes the alias-level chain from the filter query by looking for the chain with positive or negative sign.
     *
     * @param addAlias
     *            if true, looks at the alias-level chain with a positive sign, otherwise with a negative sign
     * @param alias
     *            the alias
     * @param level
     *            the level
     * @return true, if an alias-level chain was found and removed from the filter query
     */
    private boolean removeFromFq(boolean addAlias, String alias, int level) {
        String sign = "";
        if (!addAlias) {
            sign = "-";
        }
        String aliasEntry = "|" + sign + level + ":" + alias + "|";
        int pos = fq.indexOf(aliasEntry);
        if (pos > -1) {
            // The deletion starts after the leading '|' so the shared delimiter of the
            // neighbouring entry survives.
            fq.delete(pos + 1, pos + aliasEntry.length());
            return true;
        }
        return false;
    }

    /**
     * Unchecks.
     *
     * @param alias
     *            the alias
     */
    public void uncheck(String alias) {

        if (StringUtil.isNullOrEmpty(alias)) {
            LOGGER.error("empty alias");
            return;
        }

        int level = 0;
        boolean forceFqAdd = false;

        // An explicitly checked node is simply dropped; its ancestors are then re-marked partial
        // only if some sibling is still checked or partial.
        if (checkedAliasses.contains(alias)) {
            List<String> parents = treeAccess.getParentAliasses(alias);
            if (parents != null) {
                level = parents.size();
            }
            removeFromCheckedLists(alias, true, true, false, level);
            if (parents != null) {
                for (String parent : parents) {
                    List<String> children = treeAccess.getDirectChildAliasses(parent);
                    if (isOneAliasInSet(children, checkedAliasses) || isOneAliasInSet(children, partialCheckedAliasses)) {
                        partialCheckedAliasses.add(parent);
                    } else {
                        partialCheckedAliasses.remove(parent);
                    }
                }
            }
        } else {
            // Not checked through any ancestor either, so only checked descendants need clearing;
            // level -1 makes modifyFq look the level up.
            if (getCheckedState(alias, null) != CheckedState.CHECKED) {
                // current alias is not checked, neither explicitly nor through a parent
                // ==> only its checked children have to be unchecked
                uncheckAllChildren(alias);
                level = -1;
            } else {
                // The node was checked through an ancestor. Walking upward, each ancestor's other
                // children become explicitly checked and the ancestor partial, until the checked
                // ancestor is reached and removed; the negative entry is forced in.
                forceFqAdd = true;
                List<String> parents = treeAccess.getParentAliasses(alias);
                if (parents != null) {
                    level = parents.size();
                    for (int i = 0; i < parents.size(); i++) {
                        String parent = parents.get(i);
                        List<String> children = treeAccess.getDirectChildAliasses(parent);
                        if (children == null) {
                            continue;
                        }
                        // Copied so removing an element does not alter the list owned by the tree
                        // access.
                        children = new ArrayList<String>(children);
                        String toRemove;
                        if (i > 0) {
                            toRemove = parents.get(i - 1);
                        } else {
                            toRemove = alias;
                        }
                        children.remove(toRemove);
                        if (children.size() > 0 || partialCheckedAliasses.contains(toRemove)) {
                            partialCheckedAliasses.add(parents.get(i));
                            checkedAliasses.addAll(children);
                        }
                        if (checkedAliasses.contains(parent)) {
                            // quit if check chain is broken, from this top
                            // checked parent all others must be unchecked
                            checkedAliasses.remove(parent);
                            checkedNodes.remove(parent);
                            break;
                        }
                    }
                }
            }
        }

        modifyFq(false, alias, level, forceFqAdd);
    }

    /**
     * Unchecks all the children of the node with the given alias, recursively, if respective nodes are partially-checked or checked.
     *
     * @param alias
     *            the node alias whose children should be unchecked
     */
    protected void uncheckAllChildren(String alias) {
        List<String> children = treeAccess.getDirectChildAliasses(alias);
        if (children == null) {
            return;
        }
        for (String child : children) {
            CheckedState childState = getCheckedState(child, null);
            if (childState == CheckedState.PARTIALCHECKED) {
                uncheckAllChildren(child);
            } else if (childState == CheckedState.CHECKED) {
                // uncheck on a checked child that is only implied by an ancestor will expand that
                // ancestor's siblings, as above.
                uncheck(child);
            }
        }
    }

    /**
     * Gets the checked state of a node.
     *
     * @param alias
     *            this nodes tree alias
     * @param parentAliasChain
     *            the slash-separated alias values of the parents of this node, used to speed up the calculation. If null, a server call is needed.
     * @return the checked state, or null if the alias is empty.
     */
    protected CheckedState getCheckedState(String alias, String parentAliasChain) {
        if (StringUtil.isNullOrEmpty(alias)) {
            LOGGER.error("empty alias");
            return null;
        }

        if (checkedAliasses.contains(alias)) {
            return CheckedState.CHECKED;
        }

        if (partialCheckedAliasses.contains(alias)) {
            return CheckedState.PARTIALCHECKED;
        }

        List<String> parents;
        if (parentAliasChain == null) {
            parents = treeAccess.getParentAliasses(alias);
        } else {
            // The chain is split on '/', e.g. "root/a/b" yields three aliases.
            parents = Arrays.asList(parentAliasChain.split("\\/"));
        }

        if (isOneAliasInSet(parents, checkedAliasses)) {
            return CheckedState.CHECKED;
        }

        return CheckedState.UNCHECKED;
    }

    /**
     * Checks for all aliasses in the given list whether or not they are contained in the set.
     *
     * @param alisToCheck
     *            the aliasses to check. Can be {@code null}, thus will always return true.
     * @param setToLookup
     *            the set to look in
     * @return true, if all of the aliasses are contained in the set, false otherwise
     */
    private boolean isAllAliassesInSet(List<String> alisToCheck, Set<String> setToLookup) {
        if (alisToCheck == null) {
            return true;
        }
        for (String ali : alisToCheck) {
            if (!setToLookup.contains(ali)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks for any of the aliasses in the given list that are contained in the given set.
     *
     * @param alisToCheck
     *            the aliasses to check. Can be {@code null}, thus will always be false.
     * @param setToLookupIn
     *            the set to look in
     * @return true, if one of the aliasses is contained in the set, false otherwise
     */
    private boolean isOneAliasInSet(List<String> alisToCheck, Set<String> setToLookupIn) {
        if (alisToCheck == null) {
            return false;
        }
        for (String ali : alisToCheck) {
            if (setToLookupIn.contains(ali)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Recursively removes the nodes (and respective children) with the given aliasses from the checked and partial checked lists and from the filter query.
     *
     * @param toRemove
     *            the aliasses of the nodes to remove
     * @param level
     *            the level of the nodes to remove
     */
    private void removeFromCheckedListsRecursively(List<String> toRemove, int level) {
        if (toRemove == null) {
            return;
        }
        // Checked state and filter entries are cleared first, while partial marks stay so the loop
        // can still tell which subtrees hold checked descendants.
        removeFromCheckedLists(toRemove, true, false, true, level);
        for (String alias : toRemove) {
            if (!partialCheckedAliasses.contains(alias) && fq.indexOf("|-") < 0) {
                // don't care about children if nothing in partialChecked and no negative entry remains
                continue;
            }
            List<String> children = treeAccess.getDirectChildAliasses(alias);
            if (children == null) {
                continue;
            }
            removeFromCheckedListsRecursively(children, level + 1);
        }
        // Partial marks are removed only after the recursion has used them.
        removeFromCheckedLists(toRemove, false, true, false, level);
    }

    /**
     * Removes the nodes with the given aliasses from the checked and partial checked lists and from the filter query.
     *
     * @param toRemove
     *            the aliasses to remove
     * @param fromCheckedList
     *            if the alias is to be removed from the checked list
     * @param fromPartialCheckedList
     *            if the aliasses should be removed from the partial checked list
     * @param fromFq
     *            if the aliasses should be removed from the filter query
     * @param level
     *            the level of the nodes, only needed if {@code fromFq} is set to {@code true}
     */
    private void removeFromCheckedLists(List<String> toRemove, boolean fromCheckedList, boolean fromPartialCheckedList, boolean fromFq, int level) {
        if (toRemove == null) {
            return;
        }

        if (fromCheckedList || fromFq) {
            if (fromCheckedList) {
                checkedAliasses.removeAll(toRemove);
            }
            for (String alias : toRemove) {
                if (fromCheckedList) {
                    checkedNodes.remove(alias);
                }
                if (fromFq) {
                    removeFromFq(true, alias, level);
                    removeFromFq(false, alias, level);
                }
            }
        }
        if (fromPartialCheckedList) {
            partialCheckedAliasses.removeAll(toRemove);
        }
    }

    /**
     * Removes the node with the given aliases from the checked and partial checked lists.
     *
     * @param toRemove
     *            the alias to remove
     * @param fromCheckedList
     *            if the alias is to be removed from the checked list
     * @param fromPartialCheckedList
     *            if the alias should be removed from the partial checked list
     * @param fromFq
     *            true if the alias should be removed from the filter query
     * @param level
     *            the level of the node, only needed if {@code fromFq} is set to {@code true}
     */
    private void removeFromCheckedLists(String toRemove, boolean fromCheckedList, boolean fromPartialCheckedList, boolean fromFq, int level) {
        if (toRemove == null) {
            return;
        }
        // Ignores null; wraps the alias into a one-element list.
        removeFromCheckedLists(Arrays.asList(new String[] { toRemove }), fromCheckedList, fromPartialCheckedList, fromFq, level);
    }

    /**
     * Resets the CheckedStates variables.
     */
    public void resetCheckedStates() {
        checkedAliasses.clear();
        checkedNodes.clear();
        partialCheckedAliasses.clear();
        fq.replace(0, fq.length(), "|");
    }

    /**
     * Allows the checked nodes map to be analyzable for the listeners.
     */
    protected void updateCheckedNodes() {
        for (String alias : checkedAliasses) {
            if (!checkedNodes.containsKey(alias)) {
                // Nodes are fetched only for aliases missing from the map; entries of
                // later-unchecked aliases are removed elsewhere.
                checkedNodes.put(alias, treeDataController.getNode(alias, true));
            }
        }
    }

    /**
     * Returns the filter query to be used in the document search.
     *
     * @return the filter query
     */
    public String getNodeFilterQuery() {
        // A length below 2 means only the lone delimiter is present.
        if (fq.length() < 2) {
            return "";
        }
        // remove first and last pipe
        return fq.substring(1, fq.length() - 1);
    }

    /**
     * Returns the nodes that are checked.
     *
     * @return the checkedNodes
     */
    public Map<String, IStatefulTreeNode> getCheckedNodes() {
        return checkedNodes;
    }
}
