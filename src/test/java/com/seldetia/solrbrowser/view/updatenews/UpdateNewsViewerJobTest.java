/*
 * Checks how the reader-letter viewer picks the newest letter in a folder and tracks, per user,
 * whether that letter was read. Each test builds the chain by hand in viewerOfLetters. A
 * properties file names the folder as the static path, a ConfigurationServiceImpl reads that file,
 * the controller runs on that configuration, and the backing bean runs on the controller. The
 * files are created empty, so only their names decide which letter counts as latest.
 */
package com.seldetia.solrbrowser.view.updatenews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldetia.solrbrowser.configuration.manager.impl.ConfigurationServiceImpl;
import com.seldetia.solrbrowser.configuration.sourceprovider.impl.FileSourceProvider;
import com.seldetia.solrbrowser.control.updatenews.impl.UpdateNewsViewerController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reader letters (updateNewsViewerBB over updateNewsViewerController, as faces/extras.xml wires them):
 * the latest letter of the letters folder and whether a user has read it.
 */
public class UpdateNewsViewerJobTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void latestLetterIsShownOncePerUserUntilANewOneArrives() throws Exception {
		File letters = tmp.newFolder("letters");
		// These names pin the ordering. Compared as text, brief_2 sorts after brief_10, and
		// readme.txt sorts after both. So only reading the brief_N files by their number yields
		// brief_10.
		for (String name : new String[] { "brief_2.html", "brief_10.html", "readme.txt" }) {
			new File(letters, name).createNewFile();
		}
		UpdateNewsViewerBB bb = viewerOfLetters(letters.getPath() + "/");

		// letters are ordered by their number, not by name
		assertEquals("brief_10.html", bb.getLatestLetter());
		assertFalse(bb.latestLetterAlreadyRead("max"));

		// Marks the latest letter as read for this one user only; the second user stays unread.
		bb.triggerUpdate("max", "userdata/news");
		assertTrue(bb.latestLetterAlreadyRead("max"));
		assertFalse(bb.latestLetterAlreadyRead("eva"));

		// The read state belongs to a letter, so a newer file brief_11 makes the user unread again
		// without any other call.
		new File(letters, "brief_11.html").createNewFile();
		assertFalse(bb.latestLetterAlreadyRead("max"));
	}

	@Test
	public void readStateIsKeptForAFolderGivenWithoutTrailingSlash() throws Exception {
		File letters = tmp.newFolder("letters");
		new File(letters, "brief_1.html").createNewFile();
		// Gives the same kind of folder without the trailing separator that the first test
		// appends.
		UpdateNewsViewerBB bb = viewerOfLetters(letters.getPath());

		bb.triggerUpdate("max", "userdata/news");
		assertTrue(bb.latestLetterAlreadyRead("max"));
	}

	/** The viewer over the letters folder given as the static path setting. */
	private UpdateNewsViewerBB viewerOfLetters(String staticPath) throws Exception {
		File props = tmp.newFile("web.properties");
		Files.write(props.toPath(), ("com.seldetia.solrbrowser.static.path=" + staticPath + "\n")
				.getBytes(StandardCharsets.UTF_8));
		ConfigurationServiceImpl config = new ConfigurationServiceImpl();
		config.setSingleSourceProvider(new FileSourceProvider(props.getPath()));
		UpdateNewsViewerController controller = new UpdateNewsViewerController();
		controller.setConfiguration(config);
		UpdateNewsViewerBB bb = new UpdateNewsViewerBB();
		bb.setController(controller);
		return bb;
	}
}
