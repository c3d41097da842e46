/* Stand-in for the commercial Aspose.Words library (not served by any registry): a plain stand-in that lets the project's Word export run; it renders nothing. */
package com.aspose.words;

import java.util.ArrayList;
import java.util.List;

/** A node of the document tree; composite nodes hold children, runs hold text. */
public class Node {
	protected String text = "";
	Node parent;
	final List<Node> children = new ArrayList<>();

	public void remove() {
		if (parent != null) {
			parent.children.remove(this);
			parent = null;
		}
	}

	public String getText() {
		StringBuilder sb = new StringBuilder(text);
		for (Node child : children) {
			sb.append(child.getText());
		}
		return sb.toString();
	}

	void add(Node child) {
		child.parent = this;
		children.add(child);
	}

	@SuppressWarnings("unchecked")
	public <T extends Node> NodeCollection<T> getChildNodes(int nodeType, boolean deep) {
		List<T> result = new ArrayList<>();
		collect(nodeType, deep, (List<Node>) result);
		return new NodeCollection<>(result);
	}

	private void collect(int nodeType, boolean deep, List<Node> result) {
		for (Node child : children) {
			if ((nodeType == NodeType.PARAGRAPH && child instanceof Paragraph) || (nodeType == NodeType.RUN && child instanceof Run)
					|| (nodeType == NodeType.SHAPE && child instanceof Shape)) {
				result.add(child);
			}
			if (deep) {
				child.collect(nodeType, true, result);
			}
		}
	}
}
