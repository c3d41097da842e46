package com.seldetia.solrbrowser.view.favorite;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.seldetia.solrbrowser.start.WebappTestSupport.getBody;

import com.seldetia.solrbrowser.start.WebappTestSupport;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Favourites through the edit cores (favoriteBB, FavoriteControllerImpl over coreEditController): a sample
 * document goes as a favourite node below myfiles/F_favorites of the edit tree, is renamed (edit_action=update),
 * listed again from there under its new title, and is deleted.
 */
public class EditFavoriteJobTest {

	@Test
	public void favouriteIsWrittenRenamedListedAndDeleted() throws Exception {
		WebappTestSupport.newSession();
		String list = getBody("/xhtml/user/editfavorites.jsf?event=edit&edit_action=create_favorite"
				+ "&docId=docs/fire/extinguishers.html");
		// Group 1 is the whole escaped delete href and group 2 the alias, which starts with F_.
		Matcher delete = Pattern.compile("<li>Fire Extinguishers <a href=\"([^\"]*alias=(F_[^\"]*))\">delete</a>").matcher(list);
		assertTrue(list, delete.find());
		getBody("/xhtml/user/editfavorites.jsf?event=edit&edit_action=update&alias=" + delete.group(2)
				+ "&title=Extinguisher+guide");

		// A fresh session shows that the new title was written to the edit core and is not only
		// held in the session.
		WebappTestSupport.newSession();
		list = getBody("/xhtml/user/editfavorites.jsf");
		assertTrue(list, list.contains("<li>Extinguisher guide <a") && !list.contains("Fire Extinguishers"));

		// The delete link found before the rename still works, so the rename kept the alias.
		list = getBody("/xhtml/user/" + delete.group(1).replace("&amp;", "&"));
		assertFalse(list, list.contains("Extinguisher guide"));
	}

}
