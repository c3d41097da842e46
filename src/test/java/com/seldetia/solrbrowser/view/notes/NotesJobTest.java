package com.seldetia.solrbrowser.view.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.start.WebappTestSupport;

import org.junit.Test;

/**
 * Notes through the running webapp: the notes page saves a note on a sample document into the notes core,
 * lists it, and /notesexport writes it as the tab separated export.
 */
public class NotesJobTest {

	@Test
	public void savedNoteIsListedAndExported() throws Exception {
		String title = "Check extinguishers " + System.nanoTime();
		WebappTestSupport.Response saved = WebappTestSupport.get("/xhtml/user/notes.jsf?docId=docs/fire/extinguishers.html"
				+ "&note_title=" + title.replace(' ', '+') + "&note_content=every+month");
		assertEquals(saved.toString(), 200, saved.status);
		assertTrue(saved.body, saved.body.contains(">" + title + "</a>: every month"));

		WebappTestSupport.Response export = WebappTestSupport.get("/notesexport");
		assertEquals(export.toString(), 200, export.status);
		assertTrue(export.body, export.body.startsWith("vertr_nr\tdate\ttitle\ttext"));
		assertTrue(export.body, export.body.contains(title + "\tevery month"));
	}
}
