package com.seldetia.solrbrowser.view.collection;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.seldetia.solrbrowser.start.WebappTestSupport.getBody;

import org.junit.Test;

/**
 * The favourites page (favoriteListBB, an EditableSHIListBB) adds a sample document with its title
 * from the document details, lists it, and removes it again.
 */
public class FavoriteListJobTest {

	/**
	 * The link text is the document title, so the entry also checks the title lookup from the
	 * document details.
	 */
	private static final String ENTRY = "docId=docs/fire/evacuation.html\">Evacuation Plan</a>";

	@Test
	public void addedFavouriteIsListedAndDeleted() throws Exception {
		String added = getBody("/xhtml/user/favorites.jsf?action=add&docId=docs/fire/evacuation.html");
		assertTrue(added, added.contains(ENTRY));
		// The entry shows up on a plain load too, so it outlives the add request.
		assertTrue(getBody("/xhtml/user/favorites.jsf").contains(ENTRY));

		String deleted = getBody("/xhtml/user/favorites.jsf?action=delete&docId=docs/fire/evacuation.html");
		// Deleting by the same docId removes the entry from the page it answers with.
		assertFalse(deleted, deleted.contains(ENTRY));
	}

}
