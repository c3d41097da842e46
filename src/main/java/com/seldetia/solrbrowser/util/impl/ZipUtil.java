package com.seldetia.solrbrowser.util.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Creating and extracting zip files.
 */
public final class ZipUtil {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(ZipUtil.class);

	private ZipUtil() {
	}

	/**
	 * Writes the files into a new zip file. Files under baseDir are stored with their path relative
	 * to it, others with their name only; missing files are skipped. Errors are logged.
	 *
	 * @return true if the zip file was written
	 */
	public static boolean zipFiles(List<String> fileNames, String zipFileName, String baseDir) {
		// Both paths are made absolute and normalized so the prefix test below compares like with
		// like. A null or empty baseDir gives every entry its bare file name.
		String basePath = StringUtil.isNullOrEmpty(baseDir) ? null : new File(baseDir).getAbsoluteFile().toPath().normalize().toString();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFileName))) {
			for (String fileName : fileNames) {
				File file = new File(fileName);
				if (!file.isFile()) {
					LOGGER.warn("file to zip not found: " + fileName);
					continue;
				}
				String path = file.getAbsoluteFile().toPath().normalize().toString();
				String entryName;
				// The separator is appended so that a sibling such as /data2 does not count as
				// inside /data. For example, baseDir /data and file /data/a/b.txt give the entry
				// a/b.txt, and the +1 drops the separator.
				if (basePath != null && path.startsWith(basePath + File.separator)) {
					entryName = path.substring(basePath.length() + 1);
				} else {
					entryName = file.getName();
				}
				// Zip entry names always use forward slashes, whatever the platform separator is.
				zip.putNextEntry(new ZipEntry(entryName.replace(File.separatorChar, '/')));
				Files.copy(file.toPath(), zip);
				zip.closeEntry();
			}
			// Two files that map to the same entry name make putNextEntry throw, and the whole
			// call then returns false.
			return true;
		} catch (IOException e) {
			LOGGER.error("could not write zip file " + zipFileName, e);
			return false;
		}
	}

	/**
	 * Extracts all entries of the zip file into the folder, creating sub folders as needed. An
	 * entry that would land outside the folder stops the extraction.
	 */
	public static void extractFolder(String zipFileName, String targetDir) throws IOException {
		File target = new File(targetDir).getCanonicalFile();
		target.mkdirs();
		try (ZipFile zipFile = new ZipFile(zipFileName)) {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Canonical paths resolve ".." and links. Path.startsWith compares whole name
				// elements, so an entry such as ../x, or a sibling folder, is rejected.
				File destination = new File(target, entry.getName()).getCanonicalFile();
				if (!destination.toPath().startsWith(target.toPath())) {
					throw new IOException("zip entry outside of target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					destination.mkdirs();
					continue;
				}
				// Entries can appear without their directory entries, so each file creates its
				// parents. Existing files are overwritten.
				destination.getParentFile().mkdirs();
				try (InputStream in = zipFile.getInputStream(entry); OutputStream out = new FileOutputStream(destination)) {
					IOUtils.copy(in, out);
				}
			}
		}
	}
}
