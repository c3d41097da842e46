/*
 * Runs NotesController against the notes core of a Solr instance reached over HTTP, with a model
 * facade built from an empty temporary properties file. The single test saves two notes, finds
 * them by text and author, exports one author's notes as tab-separated lines, deletes the note and
 * imports the exported lines again. One Solr client is shared by the whole class and closed after
 * it.
 */
package com.seldetia.solrbrowser.control.notes.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.dataaccess.impl.NotesAccessImpl;
import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.model.impl.ParamModel;
import com.seldetia.solrbrowser.model.notes.NotesContainer;
import com.seldetia.solrbrowser.start.WebappTestSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NotesControllerTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static SolrClient client;

	@BeforeClass
	public static void startSolr() throws Exception {
		// solrCore("notes") gives the core's URL; every controller that this class builds uses
		// this same client.
		client = new HttpSolrClient.Builder(WebappTestSupport.solrCore("notes")).build();
	}

	@AfterClass
	public static void stopSolr() throws Exception {
		client.close();
	}

	/**
	 * Each call makes a new empty properties file and a facade with a fresh ParamModel, and wires
	 * in a NotesAccessImpl whose provider always returns the shared client.
	 */
	private static NotesController controller() throws Exception {
		File props = folder.newFile();
		ModelFacade facade = WebappTestSupport.facade(props);
		facade.setParamModel(new ParamModel());
		NotesAccessImpl access = new NotesAccessImpl();
		access.setSolrServerProvider(() -> client);
		NotesController controller = new NotesController();
		controller.setModelFacade(facade);
		controller.setNotesAccess(access);
		return controller;
	}

	@Test
	public void savedNoteIsFoundByAuthorAndTextExportedReimportedAndDeleted() throws Exception {
		NotesController notes = controller();
		// The content holds a line break, and the assertions after the re-import expect it back
		// unchanged.
		notes.saveNote("docs/a.html", "Frist beachten\nzweite Zeile", "Kaufvertrag", "anna", "a1", "p3", null);
		notes.saveNote("docs/b.html", "fremde Notiz", "Mietvertrag", "bob", "b1", null, null);
		assertTrue(notes.isSaved());

		// An empty text with author anna finds only anna's note; bob's note, saved with the same
		// call sequence, is left out.
		notes.findNotes("", "anna");
		assertEquals(1, notes.getNoteCount());
		NotesContainer note = notes.getNotesResults().get(0);
		assertEquals("docs/a.html", note.getDocId());
		assertEquals("Kaufvertrag", note.getTitle());
		assertEquals("Frist beachten\nzweite Zeile", note.getContent());
		assertEquals("Kaufvertrag", notes.convertToNote(notes.getNote("docs/a.html")).getTitle());

		// "frist" matches "Frist" regardless of case, while the same text with author bob finds
		// nothing, so the author narrows the text search.
		notes.findNotes("frist", "anna");
		assertEquals(1, notes.getNoteCount());
		notes.findNotes("frist", "bob");
		assertEquals(0, notes.getNoteCount());

		notes.findNotes("", "anna");
		// The export is cut into lines at each newline and into fields at each tab; its first line
		// is the header vertr_nr, date, title, text.
		String export = notes.getExportFromNotesContainer(notes.getNotesResults());
		List<String[]> lines = new ArrayList<>();
		for (String line : export.split("\n")) {
			lines.add(line.split("\t"));
		}
		assertEquals(Arrays.asList("vertr_nr", "date", "title", "text"), Arrays.asList(lines.get(0)));
		// After the delete anna has no notes, so a later hit can only come from the import.
		notes.deleteNote(note.getId());
		notes.findNotes("", "anna");
		assertEquals(0, notes.getNoteCount());

		notes.importNewNotes(lines);
		assertTrue(notes.isImported());
		// An empty author with text "frist" must find exactly one note, the imported one, and its
		// document must be listed among the documents with notes.
		notes.findNotes("frist", "");
		assertEquals(1, notes.getNoteCount());
		NotesContainer reimported = notes.getNotesResults().get(0);
		assertEquals("Frist beachten\nzweite Zeile", reimported.getContent());
		assertTrue(notes.getDocIDsWithNotes().contains("docs/a.html"));
	}
}
