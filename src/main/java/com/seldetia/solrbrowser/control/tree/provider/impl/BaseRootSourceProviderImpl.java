/*
 * Keeps a list of root items and an optional active item chosen by alias. getActive returns that
 * item, or the list's first element when a default is requested and nothing is active.
 */
package com.seldetia.solrbrowser.control.tree.provider.impl;

import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.tree.provider.IRootSourceProvider;
import com.seldetia.solrbrowser.dataaccess.impl.TreeSourceItem;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class BaseRootSourceProviderImpl extends Controller implements IRootSourceProvider {

	public BaseRootSourceProviderImpl() {
	}

	/**
	 * Starts as an empty immutable list, and nothing in this class replaces it.
	 */
	private List<TreeSourceItem> roots = Collections.emptyList();
	private Optional<TreeSourceItem> active = Optional.empty();

	@Override
	public List<TreeSourceItem> getList() {
		return roots;
	}

	@Override
	public boolean setActive(final String id) {
		active = Optional.empty();
		// Scans every item without stopping, so with duplicate aliases the last match becomes
		// active.
		roots.forEach(item -> {
			if (item.rootAlias.contentEquals(id)) {
				active = Optional.of(item);
			}
		});
		return active.isPresent();
	}

	@Override
	public void reset() {
		active = Optional.empty();
	}

	@Override
	public TreeSourceItem getActive() {
		return getActive(false);
	}

	@Override
	public TreeSourceItem getActive(final boolean withDefault) {
		TreeSourceItem defaultEntry = (withDefault && !roots.isEmpty() ? roots.get(0) : null);
		// With withDefault false and nothing active the result is null.
		return active.orElse(defaultEntry);
	}
}
