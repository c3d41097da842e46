/*
 * Fills the title and alternate-text hooks of the field-map link factory. It reads per-group
 * format strings from the configuration, and the field handler applies them to the document's
 * field map. The group must be set before items are built, or no group-specific format is used.
 */
package com.seldetia.solrbrowser.model.link.impl;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

public class FieldmapFormatLinkItemFactory extends FieldmapLinkItemFactory {

	private static final String formatKey = "com.seldetia.solrbrowser.link.{0}.title.format";
	private static final String defaultFormat = "[@id@]";

	private String group;

	public String getGroup() {
		return this.group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	@Override
	protected String getTitle(Map<String, List<Object>> source) {
		// Without a title format configured for the group, null keeps the raw title.
		if (this.configuration == null || this.group == null || this.group.isEmpty()
				|| getConfiguration().getString(MessageFormat.format(formatKey, this.group), null) == null) {
			return null;
		}
		// Formats the whole field map with getFormat, which reads the same group key again, so a
		// configured title format replaces the raw title field.
		return getFieldHandler().format(source, getFormat());
	}

	@Override
	protected String getAlternateText(Map<String, List<Object>> source) {
		// The alternate text is always formatted. The default format is used when the
		// configuration or group is missing, and also when the key
		// com.seldetia.solrbrowser.link.{group}.alternateText.format is absent, e.g. for group
		// "news" without a news alternateText key.
		String format = defaultFormat;
		if (this.configuration != null && this.group != null
				&& !this.group.isEmpty()) {
			format = getConfiguration().getString(
					MessageFormat.format(
							"com.seldetia.solrbrowser.link.{0}.alternateText.format",
							this.group), "[@id@]");
		}
		return getFieldHandler().format(source, format);
	}

	/**
	 * For group "news" this looks up com.seldetia.solrbrowser.link.news.title.format.
	 */
	protected String getFormat() {
		if (this.configuration != null && this.group != null
				&& !this.group.isEmpty()) {
			return getConfiguration().getString(
					MessageFormat.format(formatKey, this.group), "[@id@]");
		}
		return defaultFormat;
	}

}
