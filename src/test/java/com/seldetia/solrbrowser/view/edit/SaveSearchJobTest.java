package com.seldetia.solrbrowser.view.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.seldetia.solrbrowser.start.WebappTestSupport.getBody;

import com.seldetia.solrbrowser.start.WebappTestSupport;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Saved searches (saveSearchBB, SaveSearchController over the session's edit tree editTreeAccess on
 * solrbrowser_edit_cdp): the last search of the session is saved under myfiles/searches, listed on
 * xhtml/user/savedsearches.jsf (also in the edit tree of treeEditBB, below the folder "Saved searches") to its user
 * only, and both its links run it again; a saved search is renamed (action=update) and deleted (action=delete); the
 * edit page (editBB) saves and deletes one too.
 */
public class SaveSearchJobTest {

	@Test
	public void eachUserSeesOnlyTheirOwnSavedSearchesAndTheirLinksRunThem() throws Exception {
		List<HttpCookie> demo = saveAs("demo", "extinguisher", "Demo fire");
		List<HttpCookie> sample = saveAs("sample", "bandage", "Sample kit");

		// the two sessions are both alive: each lists its own search only, in the list and in the edit tree
		use(demo);
		String demoPage = getBody("/xhtml/user/savedsearches.jsf");
		use(sample);
		String samplePage = getBody("/xhtml/user/savedsearches.jsf");
		assertTrue(demoPage, demoPage.contains(">Demo fire</a>") && !demoPage.contains("Sample kit"));
		assertTrue(samplePage, samplePage.contains(">Sample kit</a>") && !samplePage.contains("Demo fire"));
		for (String page : new String[] { demoPage, samplePage }) {
			assertTrue(page, page.matches("(?s).*<ul id=\"tree\"><li [^>]*id=\"tree_searches\"><a [^>]*title=\"Saved searches\">Saved searches.*"));
		}
		WebappTestSupport.newSession();
		String notLoggedIn = getBody("/xhtml/user/savedsearches.jsf");
		assertFalse(notLoggedIn, notLoggedIn.contains("Demo fire") || notLoggedIn.contains("Sample kit"));

		// the list link and the edit tree link run the search again in its user's session: the same hits
		followLinks(demo, demoPage, "Demo fire", ">Fire Extinguishers</a>");
		followLinks(sample, samplePage, "Sample kit", ">First Aid Kit</a>");
	}

	@Test
	public void renamedSearchKeepsItsLinkAndDeletedOneGoesOtherUsersUntouched() throws Exception {
		List<HttpCookie> sample = saveAs("sample", "bandage", "Sample bandages");
		List<HttpCookie> demo = saveAs("demo", "extinguisher", "Demo to rename");
		getBody("/xhtml/index.jsf?event=newsearch&search=bandage");
		String page = getBody("/xhtml/user/savedsearches.jsf?action=save&searchName=Demo+to+delete&searchPlace=myfiles/searches");

		getBody("/xhtml/user/savedsearches.jsf?action=update&alias=" + alias(page, "Demo to rename")
				+ "&searchName=Demo+renamed&searchPlace=myfiles/searches");
		page = getBody("/xhtml/user/savedsearches.jsf?action=delete&alias=" + alias(page, "Demo to delete"));
		assertFalse(page, page.contains("Demo to rename") || page.contains("Demo to delete"));
		followLinks(demo, page, "Demo renamed", ">Fire Extinguishers</a>");

		use(sample);
		page = getBody("/xhtml/user/savedsearches.jsf");
		assertTrue(page, page.contains(">Sample bandages</a>") && !page.contains("Demo"));
	}

	@Test
	public void editPageSavesAndDeletesTheLastSearch() throws Exception {
		WebappTestSupport.newSession();
		WebappTestSupport.loginDemo();
		getBody("/xhtml/index.jsf?event=newsearch&search=extinguisher");
		getBody("/xhtml/user/edit.jsf?event=edit&edit_action=create_search&searchName=Demo+via+edit&searchPlace=myfiles/searches");
		String page = getBody("/xhtml/user/savedsearches.jsf");
		assertTrue(page, page.contains(">Demo via edit</a>"));

		getBody("/xhtml/user/edit.jsf?event=edit&edit_action=delete_search&alias=" + alias(page, "Demo via edit"));
		page = getBody("/xhtml/user/savedsearches.jsf");
		assertFalse(page, page.contains("Demo via edit"));
	}

	/** The alias of the saved search titled name, from its delete link on the list. */
	private static String alias(String page, String name) {
		Matcher delete = Pattern.compile(">" + name + "</a>.*?action=delete&amp;alias=([^\"]+)\"", Pattern.DOTALL).matcher(page);
		assertTrue(page, delete.find());
		return delete.group(1);
	}

	/** Logs a new session in as user, searches and saves the search as name; returns the session's cookies. */
	private static List<HttpCookie> saveAs(String user, String search, String name) throws Exception {
		WebappTestSupport.newSession();
		String login = WebappTestSupport.login(user, user);
		assertTrue(login, login.contains("Logged in as " + user + "."));
		getBody("/xhtml/index.jsf?event=newsearch&search=" + search);
		getBody("/xhtml/user/savedsearches.jsf?action=save&searchName=" + WebappTestSupport.enc(name)
				+ "&searchPlace=myfiles/searches");
		return new ArrayList<>(store().getCookies());
	}

	private static void followLinks(List<HttpCookie> session, String page, String name, String hit) throws Exception {
		Matcher list = Pattern.compile("href=\"([^\"]*)\">" + name + " ?</a>").matcher(page);
		Matcher tree = Pattern.compile("href=\"([^\"]*)\" title=\"" + name + "\"").matcher(page);
		assertTrue(page, list.find() && tree.find());
		use(session);
		for (String link : new String[] { list.group(1), tree.group(1) }) {
			String hits = getBody("/xhtml/user/" + link.replace("&amp;", "&"));
			assertEquals(link, true, hits.contains("1 hits") && hits.contains(hit));
		}
	}

	private static void use(List<HttpCookie> session) throws Exception {
		store().removeAll();
		for (HttpCookie cookie : session) {
			store().add(new URI(WebappTestSupport.base()), cookie);
		}
	}

	private static CookieStore store() {
		return ((CookieManager) CookieHandler.getDefault()).getCookieStore();
	}

}
