/*
 * Checks the hit range HitlistBB shows, using a proxy controller that answers only the four paging
 * getters.
 */
package com.seldetia.solrbrowser.view;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import com.seldetia.solrbrowser.control.IHitlistController;

import org.junit.Test;

public class HitlistBBTest {

	/**
	 * Any other IHitlistController method called on the proxy answers null.
	 */
	private static HitlistBB onPage(int page, int rows, long numFound, boolean lastPage) {
		HitlistBB bb = new HitlistBB();
		bb.setHitlistController((IHitlistController) Proxy.newProxyInstance(HitlistBBTest.class.getClassLoader(),
				new Class<?>[] { IHitlistController.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getPageNumber":
						return page;
					case "getRowsCount":
						return rows;
					case "getNumFound":
						return numFound;
					case "isLastPage":
						return lastPage;
					default:
						return null;
					}
				}));
		return bb;
	}

	@Test
	public void pageShowsItsOneBasedRangeCappedAtTheHitCount() {
		// Page 2 with 10 rows: start (2-1)*10+1 = 11, end 2*10 = 20, which stays below the 25
		// hits.
		HitlistBB middle = onPage(2, 10, 25, false);
		assertEquals(11, middle.getPageStart());
		assertEquals(20, middle.getPageEnd());
		assertEquals(11, middle.getFrom());
		assertEquals(20, middle.getUntil());

		// The last page 3 ends at the hit count 25, not at 3*10 = 30.
		HitlistBB last = onPage(3, 10, 25, true);
		assertEquals(21, last.getPageStart());
		assertEquals(25, last.getPageEnd());
		assertEquals(21, last.getFrom());
		assertEquals(25, last.getUntil());
	}
}
