/*
 * Caches recent items of each list type in bounded FIFO queues in front of another
 * ISHIListDataAccess. A type's queue is filled from persistence on demand. New items enter the
 * queue, and the oldest unpersisted item is written out when the queue is full. flush, also run at
 * PreDestroy, writes every unpersisted item. Most reads first compare the persistence's query
 * state with the last one seen; on a change, pending items are persisted and the type's queue and
 * count are rebuilt. persistence and listConfig must be set before use.
 */
package com.seldetia.solrbrowser.dataaccess.collection.impl;

import com.seldetia.solrbrowser.control.listener.IModificationListener;
import com.seldetia.solrbrowser.core.collection.impl.SHIListConfig;
import com.seldetia.solrbrowser.core.collection.impl.SHIListItemUpdate;
import com.seldetia.solrbrowser.dataaccess.collection.ISHIListDataAccess;
import com.seldetia.solrbrowser.model.collection.ListItemType;
import com.seldetia.solrbrowser.model.collection.SHIListItem;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PreDestroy;

import org.apache.commons.collections4.queue.CircularFifoQueue;

/**
 * A first-level cache for persistent visible lists
 *
 */
public class SessionSHIListAccessImpl implements ISHIListDataAccess, IModificationListener {

	private ISHIListDataAccess persistence;
	/**
	 * Each queue holds its oldest item at the head, the one CircularFifoQueue evicts when a full
	 * queue receives another add.
	 */
	private Map<ListItemType, CircularFifoQueue<SHIListItem>> sessionItems = new HashMap<>();
	/**
	 * Totals are reloaded from persistence on each fetch and then adjusted by one on create and on
	 * delete.
	 */
	private Map<ListItemType, Long> itemCounts = new HashMap<>();
	private SHIListConfig listConfig;
	/**
	 * A type with no entry compares as -1.
	 */
	private Map<ListItemType, Integer> lastQueryStates = new HashMap<>();
	
	@Override
	public SHIListItem get(ListItemType type, String id) {
		Set<String> currentIdsForType = getCurrentIdsForType(type);
		if (currentIdsForType.contains(id)) {
			return getItemsForType(type).stream().filter(li -> {
				return id.equals(li.getId());
			}).findFirst().orElse(null);
		}
		return persistence.get(type, id);
	}

	@Override
	public List<SHIListItem> gets(ListItemType type) {
		CircularFifoQueue<SHIListItem> sessionItems = getItemsForType(type);
		if (sessionItems.isEmpty()) {
			fetchItemsFromPersistence(sessionItems, type);
		}

		List<SHIListItem> resultList = queueToList(sessionItems);
		Collections.reverse(resultList);
		return resultList;
	}

	private void fetchItemsFromPersistence(CircularFifoQueue<SHIListItem> sessionItems, ListItemType type) {
		List<SHIListItem> persistedItems = persistence.gets(type);

		// append persisted items to session items in reverse order, so most recent items are at the beginning
		for (long i = listConfig.getChunkSize(); i >= 0; i--) {
			if (persistedItems.size() > i) {
				SHIListItem persistedItem = persistedItems.get(((int) i));
				persistedItem.setPersisted(true);
				sessionItems.add(persistedItem);
			}
		}
		// The count comes from the persistence's total, not from the size of the queue.
		itemCounts.put(type, persistence.getTotalItemCount(type));
	}

	@Override
	public SHIListItem create(ListItemType type, SHIListItem newItem) {
		SHIListItem existingItem = get(type, newItem.getId());
		CircularFifoQueue<SHIListItem> sessionItems = getItemsForType(type);
		// Removing an existing match and adding it again moves it to the tail as newest, and only
		// a new id raises the count.
		if (existingItem != null) {
			sessionItems.remove(existingItem);
		} else {
			itemCounts.put(type, getTotalItemCount(type) + 1);
		}
		// The head is about to be evicted by the add below, so it is written out first unless it
		// is already persisted.
		if (sessionItems.isAtFullCapacity() && !sessionItems.peek().isPersisted()) {
			persistence.persist(type, Collections.singletonList(sessionItems.peek()));
		}
		sessionItems.add(newItem);
		return newItem;
	}

	@Override
	public boolean update(ListItemType type, SHIListItem item) {
		return create(type, item) != null;
	}

	@Override
	public boolean updateAtomic(ListItemType type, SHIListItemUpdate item) {
		// The rebuild uses the recorded state, so it persists pending items and reloads the queue
		// without changing that state.
		if (persistence.updateAtomic(type, item)) {
			onStateChange(type, getQueryState(type));
			return true;
		}
		return false;
	}

	
	@Override
	public boolean delete(ListItemType type, String id) {
		// The queue and count change only for a cached id; the delete is always passed on to
		// persistence, whose result is returned.
		if (getCurrentIdsForType(type).contains(id)) {
			getItemsForType(type).removeIf(item -> {
				return id.equals(item.getId());
			});
			itemCounts.put(type, getTotalItemCount(type) - 1);
		}
		return persistence.delete(type, id);
	}

	@Override
	public boolean delete(ListItemType type, SHIListItem item) {
		return delete(type, item.getId());
	}
	
	protected List<SHIListItem> queueToList(CircularFifoQueue<SHIListItem> queue) {
		return queue.stream().collect(Collectors.toList());
	}

	/**
	 * Writes unpersisted items out when the container destroys this object; the queues stay in
	 * place.
	 */
	@PreDestroy
	public void preDestroy() {
		flush();
	}

	public void flush() {
		Set<ListItemType> typesInSession = sessionItems.keySet();
		for (ListItemType type : typesInSession) {
			persistPendingChanges(type);
		}
	}

	private void persistPendingChanges(ListItemType type) {
		CircularFifoQueue<SHIListItem> queueForType = sessionItems.get(type);
		if (queueForType != null) {
			Collection<SHIListItem> pendingChanges = queueForType.stream().filter(item -> {
				return !item.isPersisted();
			}).collect(Collectors.toList());
			if (pendingChanges != null && !pendingChanges.isEmpty()) {
				persistence.persist(type, pendingChanges);
			}
		}
	}

	protected CircularFifoQueue<SHIListItem> getItemsForType(ListItemType type) {
		// The state is read outside the lock, while the comparison and rebuild happen inside it.
		int currentQueryState = persistence.getQueryState(type);
		synchronized (this) {
			if (currentQueryState != lastQueryStates.getOrDefault(type, -1)) {
					// the underlying state has changed & we're out of synch
					onStateChange(type, currentQueryState);
			}
		}
		return sessionItems.computeIfAbsent(type, key -> new CircularFifoQueue<>());
	}

	/**
	 * Pending items must be written out before the queue is dropped, or they are lost. The state
	 * is recorded before the refetch, and the new queue gets chunkSize capacity and a fresh count.
	 */
	private void onStateChange(ListItemType type, int currentQueryState) {
		persistPendingChanges(type);
		sessionItems.remove(type);
		lastQueryStates.put(type, currentQueryState);
		sessionItems.computeIfAbsent(type, k -> {
			CircularFifoQueue<SHIListItem> queue = new CircularFifoQueue<>(listConfig.getChunkSize());
			fetchItemsFromPersistence(queue, type);
			return queue;
		});
	}

	private Set<String> getCurrentIdsForType(ListItemType type) {
		return getItemsForType(type).stream().map(i -> i.getId()).collect(Collectors.toSet());
	}

	public ISHIListDataAccess getPersistence() {
		return persistence;
	}

	public void setPersistence(ISHIListDataAccess persistence) {
		this.persistence = persistence;
	}

	/**
	 * Returns the recorded state rather than the persistence's; unboxing throws when no state has
	 * been recorded for the type.
	 */
	@Override
	public int getQueryState(ListItemType type) {
		return lastQueryStates.get(type);
	}

	@Override
	public long getTotalItemCount(ListItemType type) {
		// ensure we check the state of the persistence to avoid caching bad values
		int currentQueryState = persistence.getQueryState(type);
		if (currentQueryState != lastQueryStates.getOrDefault(type, -1)) {
			onStateChange(type, currentQueryState);
		}
		return itemCounts.get(type);
	}

	public SHIListConfig getListConfig() {
		return listConfig;
	}

	public void setListConfig(SHIListConfig config) {
		this.listConfig = config;
	}

	@Override
	public void onModification() {
		// rip out existing cache and rebuild
		onStateChange(listConfig.getType(), getQueryState(listConfig.getType()));
	}

	/**
	 * Not served from the cache; it goes straight to persistence.
	 */
	@Override
	public Optional<SHIListItem> findItemByAttributes(ListItemType type, Map<String, String[]> attributesToMatch) {
		return persistence.findItemByAttributes(type, attributesToMatch);
	}

}
