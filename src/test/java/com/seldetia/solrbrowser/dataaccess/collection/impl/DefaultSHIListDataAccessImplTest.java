/*
 * Exercises DefaultSHIListDataAccessImpl on fresh instances with no setup, keeping one list per
 * ListItemType.
 */
package com.seldetia.solrbrowser.dataaccess.collection.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.model.collection.ListItemType;
import com.seldetia.solrbrowser.model.collection.SHIListItem;

import org.junit.Test;

public class DefaultSHIListDataAccessImplTest {

	private static SHIListItem item(String id) {
		SHIListItem item = new SHIListItem();
		item.setId(id);
		return item;
	}

	@Test
	public void createGivesAnIdAndRejectsAKnownId() {
		DefaultSHIListDataAccessImpl access = new DefaultSHIListDataAccessImpl();
		// An item without an id gets one assigned on create.
		SHIListItem created = access.create(ListItemType.DOCUMENT, item(null));
		assertNotNull(created.getId());

		// A create with an id already in the list returns null and adds nothing, so the count
		// stays at 1.
		assertNull(access.create(ListItemType.DOCUMENT, item(created.getId())));
		assertEquals(1, access.getTotalItemCount(ListItemType.DOCUMENT));
		// types are kept apart
		assertEquals(0, access.getTotalItemCount(ListItemType.SEARCH));
	}

	@Test
	public void createGivesAnIdWhileTheListHoldsItems() {
		DefaultSHIListDataAccessImpl access = new DefaultSHIListDataAccessImpl();
		access.create(ListItemType.DOCUMENT, item("a"));
		// An id is assigned even when the list already holds an item.
		SHIListItem created = access.create(ListItemType.DOCUMENT, item(null));
		assertNotNull(created.getId());
		assertEquals(2, access.getTotalItemCount(ListItemType.DOCUMENT));
	}

	@Test
	public void updateReplacesAndDeleteRemovesById() {
		DefaultSHIListDataAccessImpl access = new DefaultSHIListDataAccessImpl();
		access.create(ListItemType.SEARCH, item("a"));
		access.create(ListItemType.SEARCH, item("b"));

		SHIListItem newA = item("a");
		assertTrue(access.update(ListItemType.SEARCH, newA));
		// update finds the item by id and stores the given instance itself.
		assertSame(newA, access.get(ListItemType.SEARCH, "a"));
		// An id that is not in the list makes update return false.
		assertFalse(access.update(ListItemType.SEARCH, item("unknown")));

		assertTrue(access.delete(ListItemType.SEARCH, "b"));
		assertNull(access.get(ListItemType.SEARCH, "b"));
		// A second delete of the same id returns false.
		assertFalse(access.delete(ListItemType.SEARCH, "b"));
		assertEquals(1, access.getTotalItemCount(ListItemType.SEARCH));
	}
}
