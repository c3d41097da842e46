/*
 * Tree node for navigation display. It holds its dotted id, its parent and next ids, flags for
 * children, root, folder and expansion, and the link item shown for it. CSS indentation is derived
 * from the depth encoded in the id. The up and down checks need lastId and next to be set
 * beforehand.
 */
package com.seldetia.solrbrowser.model.link.impl;

public class NavigableNode implements Cloneable {

	private String id;
	
	private String parent;

	private Integer lastId;
	
	private String next;
	
	private Integer cssMargin;
	
	/**
	 * Starts at 1, and increaseHighestChild adds one per call.
	 */
	private Integer highestChild = 1;
	
	private boolean children;
	
	private boolean rootNode;
	
	private NavigableLinkItem displayableItem;
	
	/**
	 * Nodes start out expanded.
	 */
	private boolean expanded = true;
	
	private boolean folder;
	
	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}


	public String getParent() {
		return this.parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	
	public Integer getLastId() {
		return this.lastId;
	}

	public void setLastId(Integer lastId) {
		this.lastId = lastId;
	}

	public String getNext() {
		return this.next;
	}

	public void setNext(String next) {
		this.next = next;
	}
	
	public boolean hasChildren() {
		return this.children;
	}

	public void setChildren(boolean children) {
		// A node set to have no children is forced to expanded.
		if (!children) {
			this.expanded = true;
		}
		this.children = children;
	}

	
	public NavigableLinkItem getDisplayableItem() {
		return this.displayableItem;
	}

	public void setDisplayableItem(NavigableLinkItem displayableItem) {
		this.displayableItem = displayableItem;
	}

	public boolean isRootNode() {
		return rootNode;
	}

	public void setRootNode(boolean rootNode) {
		this.rootNode = rootNode;
	}
	
	public Integer getCssMargin() {
		// Depth is the number of dots in the id, and a node without children gets one extra step:
		// "1.2.3" gives 2, or 3 as a leaf. The result is also stored in the field, which
		// getCssMarginWithoutExpand reads.
		this.cssMargin = getId().split("\\.").length - 1;
		if (!hasChildren()) {
			cssMargin++;
		}
		return cssMargin;
	}

	public void setCssMargin(Integer cssMargin) {
		this.cssMargin = cssMargin;
	}

	public Integer getCssMarginWithoutExpand() {
		// Removes the leaf step from the stored margin, so getCssMargin or setCssMargin must have
		// run first. For leaf "1.2.3" this gives 3 - 1 = 2.
		if (!hasChildren()) {
			return cssMargin - 1;
		}
		return cssMargin;
	}

	public boolean isFolder() {
		return this.folder;
	}

	public void setFolder(boolean folder) {
		this.folder = folder;
	}

	public Integer getHighestChild() {
		return highestChild;
	}

	public void setHighestChild(Integer highestChild) {
		this.highestChild = highestChild;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
	
	public boolean goDown() {
		if (this.next != null) {
			return true;
		}
		return false;
	}

	public boolean goUp() {

		// Compares lastId by value after unboxing and returns true for any lastId other than 1.
		if (getLastId() != 1) {
			return true;
		}
		return false;
	}

	/**
	 * Object.clone makes a shallow copy, so the clone shares the same displayableItem instance.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public void increaseHighestChild() {
		this.highestChild = ++highestChild;
	}
	
	@Override
	public String toString() {
		String displayLevel = "";
		if (displayableItem == null) {
			displayLevel = "is empty";
		} else {
			displayLevel = ": " + displayableItem.getLevel();
		}
		return "Node id: " + this.id + ", display item level "+ displayLevel;
	}

}
