/* Stand-in for the commercial Aspose.Words library (not served by any registry): a plain stand-in that lets the project's Word export run; it renders nothing. */
package com.aspose.words;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Holds the loaded HTML as one section with one paragraph; save writes the text back as it is. */
public class Document extends Node {
	private final Section section = new Section();

	public Document(String fileName) throws Exception {
		Paragraph body = new Paragraph();
		body.add(new Run(new String(Files.readAllBytes(Paths.get(fileName)), StandardCharsets.UTF_8)));
		section.add(body);
		add(section);
	}

	public List<Section> getSections() {
		List<Section> sections = new ArrayList<>();
		sections.add(section);
		return sections;
	}

	public void setFontSettings(FontSettings fontSettings) {
	}

	public FontInfoCollection getFontInfos() {
		return new FontInfoCollection();
	}

	public Range getRange() {
		return new Range();
	}

	public void save(String fileName) throws Exception {
		Files.write(Paths.get(fileName), getText().getBytes(StandardCharsets.UTF_8));
	}
}
