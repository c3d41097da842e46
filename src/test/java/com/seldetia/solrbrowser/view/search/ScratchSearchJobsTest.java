package com.seldetia.solrbrowser.view.search;

import com.seldetia.solrbrowser.start.WebappTestSupport;

import org.junit.Test;

public class ScratchSearchJobsTest {
	@Test
	public void dump() throws Exception {
		String[] paths = {
			"/xhtml/search/extended.jsf?event=search&search=fire+extinguishers",
			"/xhtml/search/extended.jsf?event=search&search=evacuaton",
			"/xhtml/search/extended.jsf?event=search&search=&category=Equipment",
			"/xhtml/search/extended.jsf?event=search&search=&extendedSearch=true&ext__title=evacuation",
			"/xhtml/search/extended.jsf?event=search&search=&mlf__type=Guideline",
			"/xhtml/search/latest.jsf",
			"/autosuggest?auto.controller=autosuggestController&auto.param=search&auto.prefix=&search=ext",
			"/xhtml/search/keyindex.jsf",
			"/xhtml/search/keyindex.jsf?letter=F",
			"/xhtml/search/category.jsf?docId=docs/fire/extinguishers.html",
			"/autosuggest?auto.controller=categoryAutosuggestController&auto.param=category&auto.prefix=&category=Eq",
		};
		for (String p : paths) {
			System.out.println("=== " + p + "\n" + WebappTestSupport.get(p));
		}
		System.out.println("=== hitlistnav\n" + WebappTestSupport.post("/hitlistnav", "docId=docs/fire/extinguishers.html&methodName=nexthitlist", "application/x-www-form-urlencoded"));
	}
}
