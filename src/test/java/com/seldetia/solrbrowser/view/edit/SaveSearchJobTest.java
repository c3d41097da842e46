package com.seldetia.solrbrowser.view.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.seldetia.solrbrowser.start.WebappTestSupport.getBody;

import com.seldetia.solrbrowser.start.WebappTestSupport;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Saved searches (saveSearchBB, SaveSearchController over the edit tree solrbrowser_edit_cdp): the last search
 * of the session is saved under myfiles/searches, listed on xhtml/user/savedsearches.jsf (also in the edit tree of
 * treeEditBB), and both its links run it again.
 */
public class SaveSearchJobTest {

	@Test
	public void lastSearchIsSavedListedAndRunAgain() throws Exception {
		WebappTestSupport.newSession();
		assertEquals(200, WebappTestSupport.get("/xhtml/index.jsf?event=newsearch&search=extinguisher").status);

		String list = getBody("/xhtml/user/savedsearches.jsf?action=save&searchName=Fire+search&searchPlace=myfiles/searches");
		Matcher link = Pattern.compile("href=\"([^\"]*)\">Fire search</a>").matcher(list);
		assertTrue(list, link.find());
		list = getBody("/xhtml/user/savedsearches.jsf");
		assertTrue(list, list.contains(">Fire search</a>"));
		// the edit tree (treeEditBB) shows it as a leaf below the folder "searches"
		assertTrue(list, list.matches("(?s).*<ul id=\"tree\"><li [^>]*id=\"tree_searches\".*title=\"Fire search\">.*"));
		Matcher treeLink = Pattern.compile("href=\"([^\"]*)\" title=\"Fire search\"").matcher(list);
		assertTrue(list, treeLink.find());

		// both links run the search again: the same hits
		WebappTestSupport.newSession();
		String again = getBody("/xhtml/user/" + link.group(1).replace("&amp;", "&"));
		assertTrue(again, again.contains("1 hits") && again.contains(">Fire Extinguishers</a>"));
		String fromTree = getBody("/xhtml/user/" + treeLink.group(1).replace("&amp;", "&"));
		assertTrue(fromTree, fromTree.contains("1 hits") && fromTree.contains(">Fire Extinguishers</a>"));
	}

}
