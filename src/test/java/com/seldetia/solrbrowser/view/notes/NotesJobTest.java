/*
 * Exercises notes as demo, with a fresh logged-in session before each test. It saves notes through
 * query parameters of notes.jsf, lists them by searching the title, deletes them through the
 * listed link, prints, exports through /notesexport, imports by multipart upload, and edits
 * through the note bar of document.jsf. Titles carry System.nanoTime, so a title search finds only
 * that test's note even when notes from earlier runs stay in the core. delete reads its link from
 * listed(title), so it acts on the first delete link of that search.
 */
package com.seldetia.solrbrowser.view.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.start.WebappTestSupport;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

/**
 * Notes through the running webapp, as demo: the notes page saves a note on a sample document into the notes core,
 * lists, deletes, prints and imports notes, and /notesexport writes them as the tab separated export; the note bar of
 * the document page edits the document's note.
 */
public class NotesJobTest {

	@Before
	public void login() throws Exception {
		WebappTestSupport.newSession();
		WebappTestSupport.loginDemo();
	}

	/** Saves a note on notes.jsf, whose title is a new word that finds it alone, and returns that title. */
	private static String saveNote(String docId, String content) throws Exception {
		// One word with no spaces needs no URL encoding and is new on each call.
		String title = "note" + System.nanoTime();
		WebappTestSupport.getBody("/xhtml/user/notes.jsf?docId=" + docId + "&note_title=" + title + "&note_content="
				+ WebappTestSupport.enc(content));
		return title;
	}

	private static String listed(String title) throws Exception {
		return WebappTestSupport.getBody("/xhtml/user/notes.jsf?noteSearch__text=" + title);
	}

	/** Follows the delete link of the note listed under the title. */
	private static WebappTestSupport.Response delete(String title) throws Exception {
		// Takes the first link with action=delete; this is the right note only because the title
		// search lists that note alone.
		Matcher delete = Pattern.compile("href=\"([^\"]*action=delete[^\"]*)\"").matcher(listed(title));
		assertTrue(delete.find());
		// Turns the HTML entity &amp; back into & and resolves the link relative to xhtml/user.
		return WebappTestSupport.get("/xhtml/user/" + delete.group(1).replace("&amp;", "&"));
	}

	@Test
	public void savedNoteIsListedAndExported() throws Exception {
		// Spaces are turned into + below for the query; nanoTime keeps the title unique across
		// runs.
		String title = "Check extinguishers " + System.nanoTime();
		WebappTestSupport.Response saved = WebappTestSupport.get("/xhtml/user/notes.jsf?docId=docs/fire/extinguishers.html"
				+ "&note_title=" + title.replace(' ', '+') + "&note_content=every+month");
		assertEquals(saved.toString(), 200, saved.status);
		// The save answer already lists the new note as ">title</a>: content".
		assertTrue(saved.body, saved.body.contains(">" + title + "</a>: every month"));

		WebappTestSupport.Response export = WebappTestSupport.get("/notesexport");
		assertEquals(export.toString(), 200, export.status);
		// The export starts with a tab separated header row, and each note's row holds its title,
		// a tab, then its text.
		assertTrue(export.body, export.body.startsWith("vertr_nr\tdate\ttitle\ttext"));
		assertTrue(export.body, export.body.contains(title + "\tevery month"));
	}

	@Test
	public void noteEditedFromTheDocumentPageIsReplaced() throws Exception {
		String title = saveNote("docs/firstaid/kit.html", "refill plasters");
		String page = WebappTestSupport.getBody("/xhtml/document.jsf?event=navigation&docId=docs/firstaid/kit.html");
		assertTrue(page, page.contains("<span id=\"currentNote\">refill plasters</span>"));

		String form = WebappTestSupport.getBody("/xhtml/document.jsf?action=editnote&docId=docs/firstaid/kit.html");
		assertTrue(form, form.contains("<textarea name=\"note_content\">refill plasters</textarea>"));
		// savenote writes the new content over the document's current note.
		String saved = WebappTestSupport.getBody("/xhtml/document.jsf?action=savenote&docId=docs/firstaid/kit.html"
				+ "&note_content=refill+bandages");
		assertTrue(saved, saved.contains("<span id=\"currentNote\">refill bandages</span>"));

		String list = listed(title);
		// Still one note under the title: the edit replaced the content instead of adding a second
		// note.
		assertTrue(list, list.contains("notecount\">1 notes"));
		assertTrue(list, list.contains(">" + title + "</a>: refill bandages"));
	}

	@Test
	public void noteIsDeleted() throws Exception {
		String title = saveNote("docs/firstaid/reporting.html", "call the doctor");
		WebappTestSupport.Response deleted = delete(title);
		// Following the delete link answers with a redirect, not a page.
		assertEquals(deleted.toString(), 302, deleted.status);
		assertTrue(listed(title).contains("notecount\">0 notes"));
	}

	@Test
	public void printShowsTitleAndTextAndSavesNothing() throws Exception {
		String title = "print" + System.nanoTime();
		String print = WebappTestSupport.getBody("/xhtml/user/notes.jsf?action=print&note_title=" + title
				+ "&note_content=it%27s+due");
		assertTrue(print, print.contains("contentPrint\">" + title + "</div>"));
		// The apostrophe sent as %27 comes back escaped with a backslash.
		assertTrue(print, print.contains("contentPrint\">it\\'s due</div>"));
		// print renders the note only; a search for its title finds none.
		assertTrue(listed(title).contains("notecount\">0 notes"));
	}

	@Test
	public void exportedNotesAreImportedAndOtherFilesRefused() throws Exception {
		String title = saveNote("docs/fire/evacuation.html", "meet at the gate");
		String export = WebappTestSupport.getBody("/notesexport");
		// Removing the note first shows that the import, not the earlier save, brings it back.
		delete(title);
		assertTrue(listed(title).contains("notecount\">0 notes"));

		assertEquals(302, upload("notizenExport.txt", export).status);
		String imported = listed(title);
		assertTrue(imported, imported.contains("The notes were imported."));
		assertTrue(imported, imported.contains(">" + title + "</a>: meet at the gate"));

		// The same content under a .csv name is refused; only the file name differs from the
		// accepted upload.
		upload("notizenExport.csv", export);
		assertTrue(listed(title).contains("The notes could not be imported: a .txt file of the notes export is needed."));
	}

	/** Posts a file to the import form of notes.jsf as a browser does (multipart). */
	private static WebappTestSupport.Response upload(String fileName, String content) throws Exception {
		// The content is sent as UTF-8 bytes typed text/plain, under the import form's field
		// names.
		return WebappTestSupport.upload("/xhtml/user/notes.jsf", "import", "import:load", "import:file", fileName, "text/plain",
				content.getBytes(StandardCharsets.UTF_8));
	}
}
