/* Stand-in for the commercial Aspose.Words library (not served by any registry): a plain stand-in that lets the project's Word export run; it renders nothing. */
package com.aspose.words;

public class FieldHyperlink extends Field {
	public String getSubAddress() {
		return null;
	}

	public String getDisplayResult() {
		return getText();
	}

	@Override
	public int getType() {
		return FieldType.FIELD_HYPERLINK;
	}
}
