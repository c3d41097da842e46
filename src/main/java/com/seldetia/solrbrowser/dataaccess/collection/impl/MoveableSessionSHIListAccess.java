/*
 * Session list store whose atomic updates apply SET and REMOVE field changes in place to the
 * stored item and mark it as not persisted. It then reorders the session buffer by each item's
 * numeric sortCounter attribute.
 */
package com.seldetia.solrbrowser.dataaccess.collection.impl;

import com.seldetia.solrbrowser.core.collection.impl.SHIListItemUpdate;
import com.seldetia.solrbrowser.core.collection.impl.SHIListItemUpdateType;
import com.seldetia.solrbrowser.model.collection.ListItemType;
import com.seldetia.solrbrowser.model.collection.SHIListItem;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.queue.CircularFifoQueue;

public class MoveableSessionSHIListAccess extends SessionSHIListAccessImpl {

	@Override
	public boolean updateAtomic(ListItemType type, SHIListItemUpdate item) {
		// existingItem is used without a null check, so the id must already be present in this
		// session for the given type.
		SHIListItem existingItem = get(type, item.getId());
		Map<String, Map<SHIListItemUpdateType, String[]>> changes = item.getChanges();
		for (String field : changes.keySet()) {
			Map<SHIListItemUpdateType, String[]> fieldChanges = changes.get(field);
			for (Map.Entry<SHIListItemUpdateType, String[]> updateType : fieldChanges.entrySet()) {
				switch (updateType.getKey()) {
				case REMOVE:
					existingItem.getAttributes().remove(field);
					// Every applied change drops "_version_" and clears the persisted flag, so the
					// item carries no stale version and no longer counts as persisted.
					existingItem.getAttributes().remove("_version_");
					existingItem.setPersisted(false);
					break;
				case SET:
					existingItem.getAttributes().put(field, updateType.getValue());
					existingItem.getAttributes().remove("_version_");
					existingItem.setPersisted(false);
					break;
				// Other update types are skipped, and updateAtomic still reports true.
				default:
					break;
				}
			}
		}
		sortBuffer(getItemsForType(type));
		return true;
	}

	private void sortBuffer(CircularFifoQueue<SHIListItem> sessionItems) {
		List<SHIListItem> resultList = queueToList(sessionItems);
		// Sorts ascending by sortCounter parsed as an unsigned int. For example, counters "3",
		// "1", "2" end up ordered 1, 2, 3. Every item in the buffer needs a sortCounter value.
		Collections.sort(resultList,
				(a, b) -> Integer.parseUnsignedInt((a.getAttributes().get("sortCounter")[0]))
						- Integer.parseUnsignedInt((b.getAttributes().get("sortCounter")[0])));
		// The queue passed in is cleared and refilled, so the sorted order lands in that same
		// CircularFifoQueue instance.
		sessionItems.clear();
		sessionItems.addAll(resultList);
	}

}
