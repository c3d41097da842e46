/* Stand-in for the commercial Aspose.Words library (not served by any registry): a plain stand-in that lets the project's Word export run; it renders nothing. */
package com.aspose.words;

import java.util.ArrayList;
import java.util.List;

public class Range {
	public List<Field> getFields() {
		return new ArrayList<>();
	}
}
