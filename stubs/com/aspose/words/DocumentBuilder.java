/* Stand-in for the commercial Aspose.Words library (not served by any registry): a plain stand-in that lets the project's Word export run; it renders nothing. */
package com.aspose.words;

/** Writes text runs into the node it was last moved to. */
public class DocumentBuilder {
	private final Document document;
	private Node current;
	private final ParagraphFormat paragraphFormat = new ParagraphFormat();

	public DocumentBuilder(Document document) {
		this.document = document;
		this.current = document;
	}

	public void moveToHeaderFooter(int type) {
		current = document.getSections().get(0).getHeadersFooters().getByHeaderFooterType(type);
	}

	public void moveTo(Node node) {
		current = node.parent != null ? node.parent : node;
	}

	public void moveToField(Field field, boolean after) {
		moveTo(field);
	}

	public void insertHtml(String html) {
		Paragraph paragraph = new Paragraph();
		paragraph.add(new Run(html));
		current.add(paragraph);
	}

	public void write(String text) {
		current.add(new Run(text));
	}

	public void writeln(String text) {
		write(text + "\n");
	}

	public void insertField(String code, String value) {
		current.add(new Run(value));
	}

	public ParagraphFormat getParagraphFormat() {
		return paragraphFormat;
	}
}
