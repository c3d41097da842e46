/*
 * Checks two things about SHIINIFile. Values written and saved by one instance are read back by a
 * fresh instance. Save throws FileChangedException when the file on disk changed after it was
 * loaded, and the other writer's content stays in place.
 */
package com.seldetia.solrbrowser.util.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seldetia.solrbrowser.util.impl.exception.FileChangedException;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SHIINIFileTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void savedPropertiesAreReadBack() throws Exception {
		String fileName = new File(folder.getRoot(), "lic.ini").getAbsolutePath();
		SHIINIFile ini = new SHIINIFile(fileName, true);
		// The reader below sets the same pattern, so the stored date parses back to an equal Date.
		ini.setDateFormat("MM/dd/yy HH:mm:ss");
		Date date = DateUtil.getDate("12/31/30 10:00:00", "MM/dd/yy HH:mm:ss");
		try {
			ini.setDateProperty("CONTENT", "CODE-1", date, "");
			ini.setBooleanProperty("CONTENT", "flag", true, "a comment");
			assertTrue(ini.save());
		} finally {
			// unlock runs in finally, so it also happens when a set or the save throws.
			ini.unlock();
		}
		SHIINIFile read = new SHIINIFile(fileName);
		read.setDateFormat("MM/dd/yy HH:mm:ss");
		assertArrayEquals(new String[] { "CODE-1", "flag" }, read.getPropertyNames("CONTENT"));
		assertEquals(date, read.getDateProperty("CONTENT", "CODE-1"));
		assertTrue(read.getBoolean("CONTENT", "flag"));
		// An unknown section and an unknown key both give null rather than an exception.
		assertNull(read.getProperties("OTHER"));
		assertNull(read.getStringProperty("CONTENT", "missing"));
	}

	@Test
	public void saveRefusesWhenFileChangedSinceLoad() throws Exception {
		File file = new File(folder.getRoot(), "user.ini");
		SHIINIFile ini = new SHIINIFile(file.getAbsolutePath());
		// The file is written after the instance loaded it, so the disk no longer matches what the
		// instance read.
		Files.write(file.toPath(), Collections.singletonList("[CONTENT]\nother=1"));
		ini.setStringProperty("CONTENT", "key", "value", "");
		try {
			ini.save();
			fail("FileChangedException expected");
		} catch (FileChangedException e) {
			// expected
		}
		// The refused save left the other writer's entry untouched.
		assertEquals("1", new SHIINIFile(file.getAbsolutePath()).getStringProperty("CONTENT", "other"));
	}
}
