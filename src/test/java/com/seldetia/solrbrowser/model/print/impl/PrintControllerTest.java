/*
 * Tests that PrintController prints a range of hits by re-running the current hitlist query
 * through the search controller. A proxy ISearchController records the start and rows it is asked
 * for and returns two fixed hits. The print has one tab-separated line per hit.
 */
package com.seldetia.solrbrowser.model.print.impl;

import static org.junit.Assert.assertEquals;

import com.seldetia.solrbrowser.control.search.ISearchController;
import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.model.query.SHIHitItem;
import com.seldetia.solrbrowser.model.query.SHIHitItemList;
import com.seldetia.solrbrowser.model.query.SHIQuery;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.start.WebappTestSupport;

import java.lang.reflect.Proxy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PrintControllerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void printSearchRerunsTheHitlistQueryForTheRangeAndPrintsOneHitALine() throws Exception {
		// The facade starts from an empty settings file. Its current response holds the hitlist
		// query at start 20 with 10 rows.
		ModelFacade facade = WebappTestSupport.facade(folder.newFile());
		SHIQuery hitlistQuery = new SHIQuery("vertrag");
		hitlistQuery.setStart(20);
		hitlistQuery.setRows(10);
		facade.setCurrentResponse(hitlistQuery, new SHIQueryResults());

		int[] seen = new int[2];
		ISearchController search = (ISearchController) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ISearchController.class }, (p, m, a) -> {
					if (!"searchWithoutSave".equals(m.getName())) {
						return null;
					}
					SHIQuery query = (SHIQuery) a[0];
					// The range is recorded so the test can see what was passed on. Every other
					// controller method returns null.
					seen[0] = query.getStart();
					seen[1] = query.getRows();
					SHIHitItemList hits = new SHIHitItemList();
					hits.setStart(query.getStart());
					// The second title contains a line break, which the print turns into a space.
					for (String[] doc : new String[][] { { "Kaufvertrag", "docs/a.html" }, { "Miet\nvertrag", "docs/b.html" } }) {
						SHIHitItem hit = new SHIHitItem();
						hit.setField("title", new Object[] { doc[0] });
						hit.setField("src", new Object[] { doc[1] });
						hits.add(hit);
					}
					SHIQueryResults results = new SHIQueryResults();
					results.setHits(hits);
					return results;
				});

		PrintController print = new PrintController();
		print.setModelFacade(facade);
		print.setSearchController(search);
		print.search(4, 2);

		assertEquals(4, seen[0]);
		assertEquals(2, seen[1]);
		// The shared hitlist query keeps its own range after the print.
		assertEquals(20, hitlistQuery.getStart());
		assertEquals(10, hitlistQuery.getRows());
		// Each number is start plus position plus one: 4+0+1=5 and 4+1+1=6. Each line ends with CR
		// LF.
		assertEquals("5\tKaufvertrag\tdocs/a.html\r\n6\tMiet vertrag\tdocs/b.html\r\n", print.generatePrint());
	}
}
