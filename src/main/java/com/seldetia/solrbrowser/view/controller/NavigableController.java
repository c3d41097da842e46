/*
 * Keeps a bookmark tree as a flat list of nodes with dotted ids: "1" is the root and "1.2.3" is
 * the third child of "1.2". It builds the list from link items, then supports create, rename,
 * remove, swap with a neighbour and move under a new parent. Each node stores its parent id, its
 * own last number, the id of its next sibling, and highestChild, the number its next new child
 * will take. These values are kept in step by rewriting id prefixes. loadController must run
 * first, since it creates the list that every other method reads.
 */
package com.seldetia.solrbrowser.view.controller;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.model.link.impl.INavigableLinkItem;
import com.seldetia.solrbrowser.model.link.impl.NavigableLinkItem;
import com.seldetia.solrbrowser.model.link.impl.NavigableNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class NavigableController
{

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(NavigableController.class);

    /**
     * Flat list of every node, root included. It is null until loadController or setNodes runs,
     * and edits that renumber leave it sorted by id.
     */
    private List<NavigableNode> nodes;

    /**
     * Title given to the root node built by getRootNode.
     */
    private static final String ROOT_ELEMENT_NAME = "Lesezeichen";

    public List<NavigableNode> getNodes()
    {
        return nodes;
    }

    public void setNodes(List<NavigableNode> nodes)
    {
        this.nodes = nodes;
    }

    /**
     * Orders link items by level string, so a parent level such as "1.2" sorts before its children
     * "1.2.1", because a prefix compares lower.
     */
    private Comparator<NavigableLinkItem> idLinkComparator = new Comparator<NavigableLinkItem>()
    {

        @Override
        public int compare(NavigableLinkItem o1, NavigableLinkItem o2)
        {
            return o1.getLevel().compareTo(o2.getLevel());
        }
    };

    /**
     * Lexicographic comparison of the id strings, so every parent sorts before its descendants.
     * Siblings past nine compare character by character, putting "1.10" before "1.9".
     */
    private Comparator<NavigableNode> idNodeComparator = new Comparator<NavigableNode>()
    {

        @Override
        public int compare(NavigableNode o1, NavigableNode o2)
        {
            return o1.getId().compareTo(o2.getId());
        }
    };

    private Comparator<NavigableNode> lastIdNodeComparator = new Comparator<NavigableNode>()
    {

        @Override
        public int compare(NavigableNode o1, NavigableNode o2)
        {
            // Numeric order of siblings, so "1.9" comes before "1.10".
            return o1.getLastId().compareTo(o2.getLastId());
        }
    };

    /**
     * Replaces the node list with a new one and fills it from the link items. populateList sorts
     * the given list in place.
     */
    public void loadController(List<NavigableLinkItem> favoritesList)
    {
        nodes = new ArrayList<NavigableNode>();
        populateList(favoritesList);
    }

    /**
     * The sibling below is the node whose id equals upperNode's next, and the two swap places
     * through genericMove.
     */
    public void moveDown(NavigableNode upperNode) throws CloneNotSupportedException
    {

        int lowerNodeIndex = getNodeIndex(nodes, upperNode.getNext());
        NavigableNode lowerNode = nodes.get(lowerNodeIndex);
        genericMove(upperNode, lowerNode);
    }

    public void moveUp(NavigableNode lowerNode) throws CloneNotSupportedException
    {
        // Builds the id of the sibling above from the parent and lastId minus one: lastId 3 under
        // "1.2" gives "1.2.2".
        int upperNodeIndex = getNodeIndex(nodes, lowerNode.getParent() + "." + (lowerNode.getLastId() - 1));
        NavigableNode upperNode = nodes.get(upperNodeIndex);
        genericMove(upperNode, lowerNode);
    }

    /**
     * Swaps two siblings together with their subtrees. It clones both subtrees, renames each clone
     * into the other's prefix, replaces the old entries in nodes by id, then exchanges lastId,
     * next and id between the two nodes. Parents stay the same because the nodes are siblings.
     */
    private void genericMove(NavigableNode upperNode, NavigableNode lowerNode) throws CloneNotSupportedException
    {
        String upperId = upperNode.getId();
        String lowerId = lowerNode.getId();

        List<NavigableNode> childrenToUpdate = new ArrayList<NavigableNode>();

        if (upperNode.hasChildren())
        {
            // Clones are rewritten so the originals in nodes keep their old ids until they are
            // removed below.
            childrenToUpdate = getClonedList(getAllNodesFromParent(nodes, upperId));
        }

        if (lowerNode.hasChildren())
        {
            childrenToUpdate.addAll(getClonedList(getAllNodesFromParent(nodes, lowerId)));
        }

        // Old ids are saved first, because after updateMoveChildren the clones carry new ids that
        // no longer match the entries to remove.
        List<String> oldIds = new ArrayList<String>();

        for (NavigableNode current : childrenToUpdate)
        {
            String oldKeyValue = current.getId();
            oldIds.add(oldKeyValue);
        }

        updateMoveChildren(childrenToUpdate, upperId, lowerId);

        for (String oldKey : oldIds)
        {
            // Removal happens before the renamed clones are added, so each lookup finds an
            // original and never a clone that now shares its id.
            nodes.remove(getNodeIndex(nodes, oldKey));
        }

        for (NavigableNode current : childrenToUpdate)
        {
            nodes.add(current);
        }

        // Clones keep the values from before the swap, since upperNode is overwritten before
        // lowerNode reads them.
        NavigableNode cloneUpperNode = (NavigableNode) upperNode.clone();
        NavigableNode cloneLowerNode = (NavigableNode) lowerNode.clone();

        // Example: upper "1.2" (lastId 2, next "1.3") and lower "1.3" (lastId 3, next "1.4") end
        // as upper "1.3" with next "1.4" and lower "1.2" with next "1.3".
        upperNode.setLastId(cloneLowerNode.getLastId());
        upperNode.setNext(cloneLowerNode.getNext());
        upperNode.setId(cloneLowerNode.getId());
        // The item level is kept equal to the node id after every rename.
        upperNode.getDisplayableItem().setLevel(upperNode.getId());

        lowerNode.setLastId(cloneUpperNode.getLastId());
        lowerNode.setNext(cloneUpperNode.getNext());
        lowerNode.setId(cloneUpperNode.getId());
        lowerNode.getDisplayableItem().setLevel(lowerNode.getId());

        // Re-sorting puts the two swapped nodes and their subtrees back into id order.
        Collections.sort(nodes, idNodeComparator);
    }

    private void updateJumpChildren(List<NavigableNode> children, String prefix1, String prefix2)
    {

        for (NavigableNode child : children)
        {
            if (child.getId().startsWith(prefix1))
            {

                if (child.getNext() != null)
                {
                    child.setNext(child.getNext().replaceFirst(child.getNext().substring(0, child.getNext().lastIndexOf(".")), prefix2));
                }
                child.setId(child.getId().replaceFirst(prefix1, prefix2));
                child.setParent(child.getParent().replaceFirst(child.getParent(), prefix2));
            }
            else
            {
                if (child.getNext() != null)
                {

                    child.setNext(child.getNext().replaceFirst(child.getNext().substring(0, child.getNext().lastIndexOf(".")), prefix1));
                }
                child.setId(child.getId().replaceFirst(prefix2, prefix1));
                child.setParent(child.getParent().replaceFirst(child.getParent(), prefix1));
            }
        }

    }

    /**
     * A child whose id starts with prefix1 gets prefix2 in place of the first match in next, id
     * and parent. Any other child is assumed to sit under prefix2 and gets prefix1. Callers use it
     * to swap two subtrees, or to rename a single subtree when all children start with prefix1.
     */
    private void updateMoveChildren(List<NavigableNode> children, String prefix1, String prefix2)
    {

        for (NavigableNode child : children)
        {
            if (child.getId().startsWith(prefix1))
            {

                if (child.getNext() != null)
                {
                    // The next id takes prefix2 in place of prefix1, as the id does. For example,
                    // "1.2.3" with prefix1 "1.2" and prefix2 "1.5" becomes "1.5.3".
                    child.setNext(child.getNext().replaceFirst(prefix1, prefix2));
                }
                child.setId(child.getId().replaceFirst(prefix1, prefix2));
                child.setParent(child.getParent().replaceFirst(prefix1, prefix2));

                child.getDisplayableItem().setLevel(child.getId());
            }
            else
            {
                if (child.getNext() != null)
                {

                    child.setNext(child.getNext().replaceFirst(prefix2, prefix1));
                }
                child.setId(child.getId().replaceFirst(prefix2, prefix1));
                child.setParent(child.getParent().replaceFirst(prefix2, prefix1));

                child.getDisplayableItem().setLevel(child.getId());
            }
        }
    }

    /**
     * Moves a node and its subtree to be the last child of newParentId. It returns with no change
     * if movedId is not found, if movedId equals the target, or if the dotted target starts with
     * movedId (for example "1.2" into "1.2.1"). Work is done on a cloned list that replaces nodes
     * only at the end, so the early returns leave nodes untouched.
     */
    public void moveJumping(final String movedId, final String newParentId) throws CloneNotSupportedException
    {

        int movedNodeIndex = getNodeIndex(nodes, movedId);
        int parentNodeIndex = getNodeIndex(nodes, newParentId);
        if (movedNodeIndex == -1 || (newParentId.contains(".") && newParentId.startsWith(movedId)) || movedId.equals(newParentId))
        {
            return; // Bad movement
        }

        List<NavigableNode> auxAllNodesList = getClonedList(nodes);
        // inmutableMovedNode keeps the original id, parent, lastId and next for renumbering the
        // old siblings, while movedNode receives the new values.
        final NavigableNode inmutableMovedNode = (NavigableNode) auxAllNodesList.get(movedNodeIndex).clone();
        final NavigableNode movedNode = (NavigableNode) auxAllNodesList.get(movedNodeIndex).clone();

        // Taken from the cloned list, so changes to the new parent end up in the list that
        // replaces nodes.
        final NavigableNode newParentNode = auxAllNodesList.get(parentNodeIndex);

        if (movedNodeIndex != -1)
        {
            auxAllNodesList.remove(movedNodeIndex);
        }

        // The index comes from nodes but is used on the cloned list. This works because sorting by
        // id puts the parent before the moved node, so removing the moved node does not shift it.
        int oldParentIndex = getNodeIndex(nodes, movedNode.getParent());
        NavigableNode oldParentNode = auxAllNodesList.get(oldParentIndex);
        // A node that is already a child of the target stays where it is.
        if (movedNode.getParent().equals(newParentId))
        {
            return; // There is nothing to do because the movedNode is in the right position (already children of the parent)
        }
        // Getting the movedNode's children
        List<NavigableNode> movedNodes = getClonedList(getAllNodesFromParent(auxAllNodesList, movedId));

        // Setting new parent values on parent node
        if (newParentNode.hasChildren())
        {
            // The target's current last child is parent plus highestChild minus one. For "1.3"
            // with highestChild 4, "1.3.3" gets next "1.3.4", the slot the moved node will take.
            NavigableNode highestChild = getNode(auxAllNodesList, newParentNode.getId() + "." + (newParentNode.getHighestChild() - 1));
            highestChild.setNext(newParentNode.getId() + "." + newParentNode.getHighestChild());
        }
        else
        { // If the new parent has no children, there is no brother whose next must be updated.
            // Marks the target as a parent; it had no children before this move.
            newParentNode.setChildren(true);
        }

        // Removing nodes
        for (NavigableNode node : movedNodes)
        {
            // Descendants are taken out of the working list, renamed under the new slot, and added
            // back after the renumbering.
            int position = getNodeIndex(auxAllNodesList, node.getId());
            if (position != -1)
            {
                auxAllNodesList.remove(position);
            }
        }

        // Updating all (including movedNode children) to the new parent
        updateMoveChildren(movedNodes, movedId, newParentId + "." + newParentNode.getHighestChild());

        // Setting the new values
        movedNode.setNext(null);
        // As the new last child the node has no next. Its id is the target plus highestChild, for
        // example "1.3" and 4 give "1.3.4".
        movedNode.setParent(newParentId);
        movedNode.setLastId(newParentNode.getHighestChild());
        movedNode.setId(newParentId + "." + newParentNode.getHighestChild());
        movedNode.getDisplayableItem().setLevel(newParentId + "." + newParentNode.getHighestChild());

        // The old parent loses one child, and a highestChild of 1 means it has none left.
        oldParentNode.setHighestChild(oldParentNode.getHighestChild() - 1);
        if (oldParentNode.getHighestChild() == 1)
        {// if there is not more children
            oldParentNode.setChildren(false);
        }

        // Readjusting old brothers ("NEXTS" and "IDS")
        List<NavigableNode> oldBrothers = getBrothers(auxAllNodesList, inmutableMovedNode.getParent());
        // Siblings are handled in numeric order. Each sibling after the moved one moves down one
        // number and points its next at its own old id, which the sibling after it will take.
        // Example: removing "1.2" from "1.1"…"1.4" makes "1.3" become "1.2" with next "1.3". "1.1"
        // then gets next "1.2" only if the moved node had a next.
        for (int index = 0; index < oldBrothers.size(); index++)
        {
            NavigableNode brother = oldBrothers.get(index);
            if (brother.getLastId() > inmutableMovedNode.getLastId())
            {// readjust
                if (brother.getLastId() != 1)
                {
                    brother.setLastId(brother.getLastId() - 1);
                }

                if (brother.getNext() != null)
                {
                    brother.setNext(brother.getId());
                }

                // Descendants are renamed before the brother's own id changes, since the old id is
                // the prefix to replace.
                updateMoveChildren(getAllNodesFromParent(auxAllNodesList, brother.getId()), brother.getId(), brother.getParent() + "." + brother.getLastId());
                brother.setId(brother.getParent() + "." + brother.getLastId());
                brother.getDisplayableItem().setLevel(brother.getId());
            }
            else if (brother.getLastId() == inmutableMovedNode.getLastId() - 1)
            {// setting the "NEXT" value for the giving up brother.
                brother.setNext(inmutableMovedNode.getNext() == null ? null : inmutableMovedNode.getId());
            }
            // Nothing to do in other case!
        }

        // If the target was a later sibling of the moved node, the renumbering above gave it a new
        // id. Example: moving "1.2" into "1.4" turns the target into "1.3", so the moved node and
        // its subtree are rebuilt on the new id.
        if (!newParentNode.getId().equals(newParentId))
        {
            movedNode.setId(newParentNode.getId() + "." + newParentNode.getHighestChild());
            movedNode.setLastId(newParentNode.getHighestChild());
            movedNode.getDisplayableItem().setLevel(movedNode.getId());

            movedNode.setParent(newParentNode.getId());
            updateAll(movedNodes, newParentId, newParentNode.getId());
        }

        // Incremented only after every id has used the old highestChild value.
        newParentNode.increaseHighestChild();

        // The moved node and its subtree go back in, and the sort below restores id order.
        auxAllNodesList.add(movedNode);
        for (NavigableNode node : movedNodes)
        {
            auxAllNodesList.add(node);
        }

        // Sorting the list by ID.
        Collections.sort(auxAllNodesList, idNodeComparator);
        // The finished working list replaces nodes.
        nodes = auxAllNodesList;
        System.out.println();
        System.out.println("Definitive list");
        Collections.sort(nodes, idNodeComparator);

    }

    /**
     * Clones each element with NavigableNode.clone into a new list, so removing entries from the
     * result leaves the source list unchanged.
     */
    private List<NavigableNode> getClonedList(List<NavigableNode> list) throws CloneNotSupportedException
    {
        List<NavigableNode> clonedList = new ArrayList<NavigableNode>();
        for (NavigableNode current : list)
        {
            clonedList.add((NavigableNode) current.clone());
        }
        return clonedList;
    }

    // Removes the node with all its descendants and renumbers the following brothers.
    public void removeElement(String id) throws CloneNotSupportedException
    {

        // Works on a cloned list that replaces nodes at the end. Removals match by id, so it does
        // not matter that removingNode comes from nodes and not from the clone.
        List<NavigableNode> allNodesClonedList = getClonedList(nodes);
        List<NavigableNode> nodesToRemove = getClonedList(getAllNodesFromParent(allNodesClonedList, id));
        NavigableNode removingNode = getNode(nodes, id);
        nodesToRemove.add(removingNode);
        if (nodesToRemove != null && !nodesToRemove.isEmpty())
        {
            for (NavigableNode node : nodesToRemove)
            {
                String nodeId = node.getId();
                Integer indexNode = getNodeIndex(allNodesClonedList, nodeId);
                if (indexNode != -1)
                {
                    // intValue selects remove(int) rather than remove(Object), since indexNode is
                    // an Integer.
                    allNodesClonedList.remove(indexNode.intValue());
                    // Each removed node lowers its parent's highestChild while that parent is
                    // still in the list, and a count of 1 clears the parent's children flag.
                    NavigableNode parent = getNode(allNodesClonedList, node.getParent());
                    if (parent != null && parent.getHighestChild() > 1)
                    {
                        parent.setHighestChild(parent.getHighestChild() - 1);
                        if (parent.getHighestChild() == 1)
                        {
                            parent.setChildren(false);
                        }
                    }
                }
            }
        }

        // Siblings are collected after the removal, so the removed node is not among them.
        List<NavigableNode> reenumerateList = getBrothers(allNodesClonedList, removingNode.getParent());

        for (NavigableNode current : reenumerateList)
        {// IDs of the following brothers must be updated

            // Earlier siblings keep their ids. The one that pointed at the removed node loses its
            // next only when the removed node was the last sibling.
            if (current.getLastId() <= removingNode.getLastId())
            {// doesn't need to reenumerate down nodes (loop continues)

                if (current.getNext() != null && current.getNext().equals(id) && removingNode.getNext() == null)
                {// the removed node was the last brother, so this one has NO next now
                    current.setNext(null);
                }

            }
            else
            {// in other case, the LastId must be decreased and the id also. If
             // it has children, they are updated first
                if (current.hasChildren())
                {

                    List<NavigableNode> childrenList = new ArrayList<NavigableNode>(getAllNodesFromParent(allNodesClonedList, current.getId()));
                    // Subtree ids shift before the sibling's own id does. Removing "1.2" renames
                    // "1.3.x" to "1.2.x".
                    updateChildren(childrenList, current.getId(), current.getParent() + "." + (current.getLastId() - 1));
                }
                if (current.getNext() != null)
                {
                    // The next becomes this sibling's own old id, which the following sibling
                    // takes after its own decrement.
                    current.setNext(current.getId());
                }

                // Decrease the LastId and rebuild the id and the Displayable Item level.
                current.setLastId(current.getLastId() - 1);
                current.setId(current.getParent() + "." + current.getLastId());
                current.getDisplayableItem().setLevel(current.getParent() + "." + current.getLastId());

            }
        }

        nodes = allNodesClonedList;

        // Restores id order after the renumbering.
        Collections.sort(nodes, idNodeComparator);
    }

    /**
     * Replaces the first match of oldParentId with newParentId in parent (when not null), next
     * (when not empty) and id. The level is rebuilt from the new parent and lastId rather than
     * copied from the id.
     */
    private void updateAll(List<NavigableNode> listToUpdate, String oldParentId, String newParentId) throws CloneNotSupportedException
    {

        // Replaces the old parent prefix in parent, next and id.

        for (NavigableNode current : listToUpdate)
        {
            if (current.getParent() != null)
            {
                current.setParent(current.getParent().replaceFirst(oldParentId, newParentId));
            }
            if (StringUtils.isNotEmpty(current.getNext()))
            {
                current.setNext(current.getNext().replaceFirst(oldParentId, newParentId));
            }
            current.setId(current.getId().replaceFirst(oldParentId, newParentId));

            current.getDisplayableItem().setLevel(current.getParent() + "." + current.getLastId());

        }
    }

    /**
     * Does the same as updateAll but expects every node to have a parent; moving siblings call it
     * to shift a subtree down one number.
     */
    private void updateChildren(List<NavigableNode> listToUpdate, String oldParentId, String newParentId) throws CloneNotSupportedException
    {

        // Replaces the old parent prefix in parent, id and an existing
        // next.

        for (NavigableNode current : listToUpdate)
        {

            current.setParent(current.getParent().replaceFirst(oldParentId, newParentId));
            if (StringUtils.isNotEmpty(current.getNext()))
            {

                current.setNext(current.getNext().replaceFirst(oldParentId, newParentId));
            }
            current.setId(current.getId().replaceFirst(oldParentId, newParentId));

            current.getDisplayableItem().setLevel(current.getParent() + "." + current.getLastId());
        }

    }

    /**
     * Builds nodes from link items. Root "1" is always created. Undotted levels only mark that a
     * root item exists; every dotted level becomes a node under the level before its last dot.
     * Sorting by level first places each parent before its children, so the parent lookup succeeds
     * for well-formed input.
     */
    private void populateList(List<NavigableLinkItem> favoritesList)
    {

        Collections.sort(favoritesList, idLinkComparator);

        if (favoritesList == null || favoritesList.isEmpty())
        {
            // With no items, only the root is added, and only if it is missing.
            if (getNode(nodes, "1") == null)
            {
                nodes.add(getRootNode());
            }
            return;
        }

        boolean setRootNode = false;

        for (NavigableLinkItem currentNavigableLink : favoritesList)
        {
            if (currentNavigableLink.getLevel().contains("."))
            {
                continue;
            }
            NavigableNode rootNode = getRootNode();
            // More than one item means at least one dotted level, so the root is marked as having
            // children.
            if (favoritesList.size() > 1)
            {// the root node has children if there is more than one item
                rootNode.setChildren(true);
            }
            nodes.add(rootNode);
            setRootNode = true;
            break;
        }
        // if the root doesn't exist, it is created with its default values.
        if (!setRootNode)
        {
            nodes.add(getRootNode());
        }

        for (NavigableLinkItem current : favoritesList)
        {
            NavigableNode newNavigableNode = new NavigableNode();
            // Undotted levels are skipped because the root node was already added above.
            if (!current.getLevel().contains("."))
            {
                continue;
            }
            newNavigableNode.setId(current.getLevel());

            String parentId = current.getLevel().substring(0, current.getLevel().lastIndexOf("."));
            newNavigableNode.setParent(parentId);

            int index = getNodeIndex(nodes, parentId);
            // If the parent is missing, the node is still added, but without lastId or next.
            if (index == -1)
            {
                LOGGER.warn("Error retrieving parent from " + current.getLevel() + ". Favorites source could be not well formed");
            }
            else
            {
                NavigableNode navigableNodeParent = nodes.get(index);
                navigableNodeParent.setChildren(true);
                // highestChild goes up once for each child found under this parent.
                navigableNodeParent.increaseHighestChild();

                String[] splitted = current.getLevel().split("\\.");
                // The last number of the level, for example 7 for "1.2.7".
                Integer lastId = Integer.parseInt(splitted[splitted.length - 1]);
                newNavigableNode.setLastId(lastId);

                // The next sibling is the link at parent plus lastId plus one, for example
                // "1.2.8". If none exists, this is the last child.
                INavigableLinkItem tmp = getLink(favoritesList, parentId + "." + (lastId + 1));
                if (tmp == null)
                {// Is the last child of the parent (no next)

                    newNavigableNode.setNext(null);
                }
                else
                {// Is not the last, it has Next
                    newNavigableNode.setNext(tmp.getLevel());
                }

            }

            newNavigableNode.setFolder(current.isFolder());
            newNavigableNode.setDisplayableItem(current);
            nodes.add(newNavigableNode);
        }

        Collections.sort(nodes, idNodeComparator);

    }

    /**
     * Linear search for the first link item with the given level; returns null if there is none.
     */
    private NavigableLinkItem getLink(List<NavigableLinkItem> favoritesList, String id)
    {
        for (NavigableLinkItem current : favoritesList)
        {
            if (current.getLevel().equals(id))
            {
                return current;
            }
        }
        return null;
    }

    /**
     * Linear search for the first node with the given id; returns -1 if there is none.
     */
    public int getNodeIndex(List<NavigableNode> list, String id)
    {
        for (int index = 0; index < list.size(); index++)
        {
            NavigableNode current = list.get(index);
            if (current.getId().equals(id))
            {
                return index;
            }
        }
        return -1;
    }

    /**
     * Linear search like getNodeIndex, but returns the node itself or null.
     */
    public NavigableNode getNode(List<NavigableNode> list, String id)
    {
        for (int index = 0; index < list.size(); index++)
        {
            NavigableNode current = list.get(index);
            if (current.getId().equals(id))
            {
                return current;
            }
        }
        return null;
    }

    /**
     * Collects every descendant of parentNode, depth first, with each child's own descendants
     * placed before the child. The contains check stops a node from being added twice, and
     * StringUtils.equals also accepts the root's null parent.
     */
    private List<NavigableNode> getAllNodesFromParent(List<NavigableNode> list, String parentNode)
    {
        List<NavigableNode> result = new ArrayList<NavigableNode>();
        for (NavigableNode currentNode : list)
        {
            if (StringUtils.equals(currentNode.getParent(), parentNode))
            {
                if (currentNode.hasChildren())
                {
                    result.addAll(getAllNodesFromParent(list, currentNode.getId()));
                }
                if (!result.contains(currentNode))
                {
                    result.add(currentNode);
                }
            }
        }

        return result;
    }

    /**
     * Returns only the direct children of parentNode, in numeric order, so that when they are
     * renumbered each one takes a slot whose subtree has already moved on. The root, whose parent
     * is null, is never included.
     */
    private List<NavigableNode> getBrothers(List<NavigableNode> list, String parentNode)
    {
        List<NavigableNode> result = new ArrayList<NavigableNode>();

        for (NavigableNode current : list)
        {
            if (current.getParent() != null && current.getParent().equals(parentNode))
            {
                result.add(current);
            }
        }
        Collections.sort(result, lastIdNodeComparator);
        return result;
    }

    /**
     * Returns true when every ancestor up to the root is expanded. A node with a null parent has
     * no ancestors, so the result is true.
     */
    public boolean allParentExpanded(NavigableNode node)
    {
        List<NavigableNode> parents = getAllParents(node);
        for (NavigableNode current : parents)
        {
            if (!current.isExpanded())
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Follows parent ids upward through nodes until it reaches a node with a null parent. Every
     * parent id along the way must exist in nodes.
     */
    private List<NavigableNode> getAllParents(NavigableNode node)
    {
        List<NavigableNode> parents = new ArrayList<NavigableNode>();
        String parentId = node.getParent();
        if (parentId != null)
        {
            while (true)
            {
                NavigableNode current = getNode(nodes, parentId);
                parents.add(current);
                if (current.getParent() != null)
                {
                    parentId = current.getParent();
                }
                else
                {
                    break;
                }
            }
        }
        return parents;
    }

    /**
     * Adds the link as the last child of the same parent as id. Example: id "1.3.2" with parent
     * "1.3" at highestChild 5 creates "1.3.5" and sets "1.3.4"'s next to it.
     */
    public void createNode(String id, NavigableLinkItem link)
    {
        NavigableNode newNavigableNode = new NavigableNode();

        // 'id' variable is not the parent ID, but a brother of the new Node:
        // the new node is added under the same parent as 'id'.
        String parentId = id.substring(0, id.lastIndexOf("."));

        int index = getNodeIndex(nodes, parentId);
        NavigableNode navigableNodeParent = nodes.get(index);
        String newId = parentId + "." + navigableNodeParent.getHighestChild();

        if (navigableNodeParent.hasChildren())
        {
            int highestChildIndex = getNodeIndex(nodes, navigableNodeParent.getId() + "." + (navigableNodeParent.getHighestChild() - 1));
            NavigableNode highestChildNode = nodes.get(highestChildIndex);
            highestChildNode.setNext(newId);
        }
        navigableNodeParent.setChildren(true);

        newNavigableNode.setParent(parentId);
        newNavigableNode.setId(newId);
        newNavigableNode.setFolder(link.isFolder());
        navigableNodeParent.increaseHighestChild();

        // The lastId is parsed from newId.
        String[] splitted = newId.split("\\.");
        // The parsed value equals the parent's highestChild from before the increment, for example
        // 5 for "1.3.5".
        Integer lastId = Integer.parseInt(splitted[splitted.length - 1]);
        newNavigableNode.setLastId(lastId);

        newNavigableNode.setDisplayableItem(link);
        nodes.add(newNavigableNode);

        Collections.sort(nodes, idNodeComparator);

    }

    /**
     * Builds the root with id "1", no parent and no next, expanded, as a folder.
     */
    private NavigableNode getRootNode()
    {

        NavigableNode rootNode = new NavigableNode();
        NavigableLinkItem nli = new NavigableLinkItem();
        nli.setTitle(ROOT_ELEMENT_NAME);
        rootNode.setDisplayableItem(nli);
        rootNode.setExpanded(true);
        rootNode.setId("1");
        rootNode.setLastId(1);
        rootNode.setNext(null);
        rootNode.setParent(null);
        rootNode.setChildren(false);
        rootNode.setRootNode(true);
        rootNode.setFolder(true);
        // highestChild is one more than the number of existing direct children of "1"; with no
        // children it keeps its default. Called from populateList while nodes is still being
        // filled.
        List<NavigableNode> children = getBrothers(nodes, "1");
        if (!children.isEmpty())
        {
            rootNode.setHighestChild(children.size() + 1);
        }
        return rootNode;

    }

    /**
     * Changes only the title of the item; ids and tree links stay as they are.
     */
    public void renameElement(String selectedNode, String newNodeName)
    {
        NavigableNode node = getNode(nodes, selectedNode);
        node.getDisplayableItem().setTitle(newNodeName);

    }

    // -----------------------------------------------------------------------------
    // ------------------ DEBUGGING PURPOSE METHODS-----------------------------------
    // -----------------------------------------------------------------------------

    @SuppressWarnings("unused")
    private void printList(List<NavigableNode> list)
    {
        System.out.println();
        System.out.println();
        System.out.println("Printing all nodes from the list");
        for (NavigableNode node : list)
        {
            prettyPrint(node);
        }
    }

    /**
     * Prints a node's tree fields and its item's level, docId and title to standard output.
     */
    private void prettyPrint(NavigableNode node)
    {
        System.out.println();
        System.out.println("Node values ---------------------------------------------");
        System.out.println("Id: " + node.getId());
        System.out.println("Next: " + node.getNext());
        System.out.println("Parent: " + node.getParent());
        System.out.println("Highest child: " + node.getHighestChild());
        System.out.println("Last id: " + node.getLastId());
        System.out.println("Folder: " + node.isFolder());
        System.out.println("Children: " + node.hasChildren());
        System.out.println("Node expanded: " + node.isExpanded());

        System.out.println("Item level: " + node.getDisplayableItem().getLevel());
        System.out.println("Item docId: " + node.getDisplayableItem().getDocId());
        System.out.println("Item title: " + node.getDisplayableItem().getTitle());
        System.out.println();

    }

    public void setExpand(NavigableNode node)
    {
        node.setExpanded(true);
    }

    public void setCollapse(NavigableNode node)
    {
        node.setExpanded(false);
    }

    public NavigableNode getNodeById(String id)
    {
        return getNode(nodes, id);
    }

    /**
     * Returns clones of all nodes except the selected node, its current parent and its
     * descendants, which leaves the targets moveJumping would accept. A null or empty selection
     * returns every node.
     */
    public List<NavigableNode> getDestinationNodesToMove(String selectedNode) throws CloneNotSupportedException
    {
        List<NavigableNode> result = new ArrayList<NavigableNode>(getClonedList(nodes));

        if (!StringUtils.isEmpty(selectedNode))
        {
            result.remove(getNodeIndex(result, selectedNode));
            if (selectedNode.contains("."))
            {
                // The current parent is left out because moving there changes nothing.
                result.remove(getNodeIndex(result, selectedNode.substring(0, selectedNode.lastIndexOf("."))));
            }

            // Descendants are found in nodes but removed from the cloned result by id.
            List<NavigableNode> childNodes = getAllNodesFromParent(nodes, selectedNode);
            for (NavigableNode current : childNodes)
            {
                result.remove(getNodeIndex(result, current.getId()));
            }
        }
        return result;
    }
}
