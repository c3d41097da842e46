/*
 * Checks that the recursive listing returns bare file names from all levels of a directory tree.
 */
package com.seldetia.solrbrowser.util.impl;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class FileUtilTest {

	@Test
	public void fileNamesOfADirectoryAndItsSubfoldersComeWithoutAbsolutePath() throws Exception {
		// The directory is created under "target", relative to the working directory.
		Path dir = Files.createTempDirectory(Paths.get("target"), "files");
		Files.createFile(dir.resolve("top.txt"));
		Files.createFile(Files.createDirectory(dir.resolve("sub")).resolve("inner.txt"));

		List<String> names = FileUtil.getFilesNamesInDirRecursiv(dir.toAbsolutePath().toString());
		// Sorted so that the assertion does not depend on listing order.
		Collections.sort(names);
		assertEquals(Arrays.asList("inner.txt", "top.txt"), names);
	}
}
