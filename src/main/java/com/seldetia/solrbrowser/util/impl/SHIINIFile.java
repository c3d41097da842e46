package com.seldetia.solrbrowser.util.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.util.impl.exception.FileChangedException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * An INI file: "[section]" lines followed by "name=value" lines; lines starting with ';' or '#' are
 * comments and belong to the property below them. Sections and names are case sensitive.
 * <p>
 * The file is read when the object is built. {@link #save()} writes it back only if nobody changed
 * the file in between, otherwise it throws {@link FileChangedException} and the caller starts over
 * with a new object. Built with writeLock, the object holds a lock on the file name for this JVM
 * until {@link #unlock()}, so writers that use the lock wait for each other.
 * </p>
 */
public class SHIINIFile {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SHIINIFile.class);

	/** Write locks, one per absolute file name. */
	private static final Map<String, ReentrantLock> FILE_LOCKS = new ConcurrentHashMap<>();

	private final File file;

	/** The sections in file order, each with its properties in file order. */
	private final Map<String, Map<String, INIProperty>> sections = new LinkedHashMap<>();

	/** The file content as read, null if the file did not exist. */
	private byte[] loadedContent;

	private String dateFormat = "yyyy-MM-dd HH:mm:ss";

	private ReentrantLock lock;

	public SHIINIFile(String fileName) {
		this(fileName, false);
	}

	public SHIINIFile(String fileName, boolean writeLock) {
		this.file = new File(fileName);
		if (writeLock) {
			// Keyed by absolute path, so a relative and an absolute name for the same file share
			// one lock.
			lock = FILE_LOCKS.computeIfAbsent(file.getAbsolutePath(), k -> new ReentrantLock());
			// Taken before load(), so the bytes that save() compares against are read while the
			// lock is held.
			lock.lock();
		}
		load();
	}

	/**
	 * One property of a section.
	 */
	public static class INIProperty {
		private final String propName;
		private String propValue;
		private String propComment;

		public INIProperty(String propName, String propValue, String propComment) {
			this.propName = propName;
			this.propValue = propValue;
			this.propComment = propComment;
		}

		public String getPropName() {
			return propName;
		}

		public String getPropValue() {
			return propValue;
		}

		public String getPropComment() {
			return propComment;
		}
	}

	/**
	 * Releases the write lock; does nothing if the file was not opened for writing.
	 */
	public void unlock() {
		// The isHeldByCurrentThread check turns a second call, or a call from another thread, into
		// a no-op instead of an IllegalMonitorStateException.
		if (lock != null && lock.isHeldByCurrentThread()) {
			lock.unlock();
		}
	}

	/**
	 * Sets the pattern used for date properties.
	 */
	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	/**
	 * The properties of the section by name, in file order; null if the section does not exist.
	 */
	public Map<String, INIProperty> getProperties(String section) {
		Map<String, INIProperty> properties = sections.get(section);
		// Only the map is copied. Callers cannot add or remove properties this way, but they share
		// the INIProperty objects.
		return properties == null ? null : new LinkedHashMap<>(properties);
	}

	/**
	 * The property names of the section in file order; null if the section does not exist.
	 */
	public String[] getPropertyNames(String section) {
		Map<String, INIProperty> properties = sections.get(section);
		return properties == null ? null : properties.keySet().toArray(new String[0]);
	}

	/**
	 * The value of the property; null if it does not exist.
	 */
	public String getStringProperty(String section, String name) {
		Map<String, INIProperty> properties = sections.get(section);
		if (properties == null || name == null) {
			return null;
		}
		INIProperty property = properties.get(name);
		return property == null ? null : property.getPropValue();
	}

	/**
	 * True for the values "true", "yes", "on" and "1" (any case); false otherwise or if missing.
	 */
	public boolean getBoolean(String section, String name) {
		String value = getStringProperty(section, name);
		if (value == null) {
			return false;
		}
		value = value.trim();
		// Example: " Yes " and "ON" count as true, while "01" and "y" do not.
		return "true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value) || "on".equalsIgnoreCase(value)
				|| "1".equals(value);
	}

	/**
	 * The value read with the date format; null if missing or not a date in that format.
	 */
	public Date getDateProperty(String section, String name) {
		String value = getStringProperty(section, name);
		if (StringUtil.isNullOrEmpty(value)) {
			return null;
		}
		try {
			// A new SimpleDateFormat is made on each call because instances are not thread safe.
			// parse stops after the pattern, so trailing characters after a valid date are
			// ignored.
			return new SimpleDateFormat(dateFormat).parse(value.trim());
		} catch (ParseException e) {
			LOGGER.warn("no date in '" + dateFormat + "' format for " + name + " in [" + section + "] of " + file);
			return null;
		}
	}

	/**
	 * Sets the property, adding the section if needed; an empty comment keeps the current comment.
	 * A null section or name is ignored.
	 */
	public void setStringProperty(String section, String name, String value, String comment) {
		if (section == null || name == null) {
			return;
		}
		Map<String, INIProperty> properties = sections.computeIfAbsent(section, k -> new LinkedHashMap<>());
		INIProperty property = properties.get(name);
		if (property == null) {
			// A null value is stored as empty, so save never writes "null".
			properties.put(name, new INIProperty(name, value == null ? "" : value, StringUtil.isNullOrEmpty(comment) ? null : comment));
		} else {
			property.propValue = value == null ? "" : value;
			if (!StringUtil.isNullOrEmpty(comment)) {
				property.propComment = comment;
			}
		}
	}

	public void setBooleanProperty(String section, String name, boolean value, String comment) {
		setStringProperty(section, name, value ? "true" : "false", comment);
	}

	public void setDateProperty(String section, String name, Date value, String comment) {
		setStringProperty(section, name, value == null ? "" : new SimpleDateFormat(dateFormat).format(value), comment);
	}

	/**
	 * Writes the file.
	 *
	 * @return true if written, false on a write error
	 * @throws FileChangedException if the file was changed since it was read
	 */
	public boolean save() throws FileChangedException {
		// Compares raw bytes. Arrays.equals matches null only with null, so creating or deleting
		// the file since load also counts as a change.
		if (!Arrays.equals(loadedContent, readContent())) {
			throw new FileChangedException(file.getAbsolutePath());
		}
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, Map<String, INIProperty>> section : sections.entrySet()) {
			// Separates sections with a blank line, with none before the first section.
			if (builder.length() > 0) {
				builder.append(System.lineSeparator());
			}
			builder.append('[').append(section.getKey()).append(']').append(System.lineSeparator());
			for (INIProperty property : section.getValue().values()) {
				if (property.getPropComment() != null) {
					// Every comment line is written with ';', so a comment that was read from a
					// '#' line is saved with ';'.
					for (String commentLine : property.getPropComment().split("\r?\n")) {
						builder.append(';').append(commentLine).append(System.lineSeparator());
					}
				}
				builder.append(property.getPropName()).append('=').append(property.getPropValue()).append(System.lineSeparator());
			}
		}
		// Written as UTF-8 without a byte order mark. loadedContent becomes exactly these bytes,
		// so a later save on this object passes the change check.
		byte[] content = builder.toString().getBytes(StandardCharsets.UTF_8);
		try {
			Files.write(file.toPath(), content);
			loadedContent = content;
			return true;
		} catch (IOException e) {
			LOGGER.error("could not write " + file.getAbsolutePath(), e);
			return false;
		}
	}

	private byte[] readContent() {
		if (!file.isFile()) {
			return null;
		}
		try {
			return Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			LOGGER.error("could not read " + file.getAbsolutePath(), e);
			return null;
		}
	}

	private void load() {
		loadedContent = readContent();
		if (loadedContent == null) {
			return;
		}
		String text = new String(loadedContent, StandardCharsets.UTF_8);
		// Without this, trim() keeps the byte order mark, the first line no longer starts with
		// '[', and its section header is skipped.
		if (text.startsWith("\uFEFF")) {
			text = text.substring(1);
		}
		Map<String, INIProperty> current = null;
		StringBuilder comment = null;
		// Lines before the first section header are dropped. A comment directly above a section
		// header is discarded.
		for (String rawLine : text.split("\r?\n")) {
			String line = rawLine.trim();
			if (line.isEmpty()) {
				continue;
			}
			if (line.startsWith(";") || line.startsWith("#")) {
				if (comment == null) {
					comment = new StringBuilder();
				} else {
					comment.append('\n');
				}
				// Only the marker is removed, so "; note" keeps its space and is saved back as ";
				// note".
				comment.append(line.substring(1));
			} else if (line.startsWith("[") && line.endsWith("]")) {
				// A repeated section header merges into the earlier section. A repeated name keeps
				// its first position but takes the last value.
				current = sections.computeIfAbsent(line.substring(1, line.length() - 1).trim(), k -> new LinkedHashMap<>());
				comment = null;
			} else if (current != null && line.indexOf('=') > 0) {
				int separator = line.indexOf('=');
				String name = line.substring(0, separator).trim();
				current.put(name, new INIProperty(name, line.substring(separator + 1).trim(), comment == null ? null : comment.toString()));
				comment = null;
			}
		}
	}

	@Override
	public String toString() {
		return file.getAbsolutePath();
	}
}
