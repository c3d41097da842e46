/* Stand-in for the commercial Aspose.Words library (not served by any registry): a plain stand-in that lets the project's Word export run; it renders nothing. */
package com.aspose.words;

import java.util.Iterator;
import java.util.List;

public class NodeCollection<T extends Node> implements Iterable<T> {
	private final List<T> nodes;

	NodeCollection(List<T> nodes) {
		this.nodes = nodes;
	}

	public int getCount() {
		return nodes.size();
	}

	public T get(int index) {
		return nodes.get(index);
	}

	@Override
	public Iterator<T> iterator() {
		return nodes.iterator();
	}
}
