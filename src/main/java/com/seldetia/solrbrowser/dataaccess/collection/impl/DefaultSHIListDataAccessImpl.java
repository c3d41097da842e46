package com.seldetia.solrbrowser.dataaccess.collection.impl;

import com.seldetia.solrbrowser.dataaccess.collection.ISHIListDataAccess;
import com.seldetia.solrbrowser.model.collection.ListItemType;
import com.seldetia.solrbrowser.model.collection.SHIListItem;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Hash Map based Implementation of {@link ISHIListDataAccess}. Used for no
 * persistence Use cases
 * 
 *
 */
public class DefaultSHIListDataAccessImpl implements ISHIListDataAccess {

	/**
	 * All Items currently active
	 */
	private Map<ListItemType, List<SHIListItem>> items;

	public DefaultSHIListDataAccessImpl() {
		items = new HashMap<ListItemType, List<SHIListItem>>();
	}

	/**
	 * All SHIListItems for a specific type Type
	 * 
	 * @param type Appropriate {@link ListItemType}
	 * @return
	 */
	private List<SHIListItem> getItemsForType(ListItemType type) {
		// Creates and registers an empty list the first time a type is seen, so callers never get
		// null.
		return items.computeIfAbsent(type, t -> new LinkedList<>());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.seldetia.solrbrowser.dataaccess.collection.ISHIListDataAccess#get(com.seldetia.
	 * solrbrowser.model.collection.ListItemType, java.lang.String)
	 */
	@Override
	public SHIListItem get(ListItemType type, String id) {
		// Linear scan; ids of stored items must be non-null or contentEquals throws. A null id
		// argument also throws.
		for (SHIListItem i : getItemsForType(type)) {
			if (i.getId().contentEquals(id)) {
				return i;
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.seldetia.solrbrowser.dataaccess.collection.ISHIListDataAccess#gets(com.seldetia.
	 * solrbrowser.model.collection.ListItemType)
	 */
	@Override
	public List<SHIListItem> gets(ListItemType type) {
		return getItemsForType(type);
	}

	/**
	 * Checks if item of type is present with same ID
	 * 
	 * @param item
	 * @return
	 */
	private boolean contains(ListItemType type, SHIListItem item) {
		return getItemsForType(type).stream().anyMatch(hasIdOf(item));
	}

	/**
	 * creates predicate to check two SHILIstItems for matching IDs
	 * 
	 * @param target Item to compare IDs with
	 * @return true if IDs match otherwise false
	 */
	private static Predicate<SHIListItem> hasIdOf(SHIListItem target) {
		return item -> {
			return item.getId().contentEquals(target.getId());
		};
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.seldetia.solrbrowser.dataaccess.collection.ISHIListDataAccess#create(com.seldetia.
	 * solrbrowser.model.collection.ListItemType,
	 * com.seldetia.solrbrowser.model.collection.SHIListItem)
	 */
	@Override
	public SHIListItem create(ListItemType type, SHIListItem item) {
		// An item whose id matches a stored one is rejected with null rather than replaced.
		if (!StringUtil.isNullOrEmpty(item.getId()) && contains(type, item)) {
			return null;
		} else {
			// An item without an id skips the duplicate check above and gets a random one here.
			if (StringUtil.isNullOrEmpty(item.getId())) {
				item.setId(UUID.randomUUID().toString());
			}
			getItemsForType(type).add(item);
			return item;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.seldetia.solrbrowser.dataaccess.collection.ISHIListDataAccess#update(com.seldetia.
	 * solrbrowser.model.collection.ListItemType,
	 * com.seldetia.solrbrowser.model.collection.SHIListItem)
	 */
	@Override
	public boolean update(ListItemType type, SHIListItem item) {
		// Rebuilds the list without the old entry; if nothing was filtered out, the id is unknown
		// and nothing changes.
		List<SHIListItem> filtered = getItemsForType(type).stream().filter(hasIdOf(item).negate())
				.collect(Collectors.toList());
		if (filtered.size() >= getItemsForType(type).size()) {
			return false;
		}
		// The updated item is appended, so it moves to the end of the list for this type.
		filtered.add(item);
		setItems(type, filtered);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.seldetia.solrbrowser.dataaccess.collection.ISHIListDataAccess#delete(com.seldetia.
	 * solrbrowser.model.collection.ListItemType, java.lang.String)
	 */
	@Override
	public boolean delete(ListItemType type, String id) {
		SHIListItem item = get(type, id);
		return item != null && delete(type, item);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.seldetia.solrbrowser.dataaccess.collection.ISHIListDataAccess#delete(com.seldetia.
	 * solrbrowser.model.collection.ListItemType,
	 * com.seldetia.solrbrowser.model.collection.SHIListItem)
	 */
	@Override
	public boolean delete(ListItemType type, SHIListItem item) {
		List<SHIListItem> filtered = getItemsForType(type).stream().filter(hasIdOf(item).negate())
				.collect(Collectors.toList());
		// Removes every stored item sharing the id; false means no item matched.
		if (filtered.size() >= getItemsForType(type).size()) {
			return false;
		} else {
			setItems(type, filtered);
			return true;
		}
	}

	/**
	 * Sets current list of Items for a specific {@link ListItemType}
	 * 
	 * @param items
	 */
	public void setItems(ListItemType type, List<SHIListItem> items) {
		this.items.put(type, items);
	}

	/**
	 * Uses getOrDefault instead of getItemsForType so that counting never creates an empty entry
	 * for the type.
	 */
	@Override
	public long getTotalItemCount(ListItemType type) {
		return items.getOrDefault(type, Collections.emptyList()).size();
	}

}
