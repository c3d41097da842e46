/* Stand-in for the commercial Aspose.Words library (not served by any registry): a plain stand-in that lets the project's Word export run; it renders nothing. */
package com.aspose.words;

import java.util.HashMap;
import java.util.Map;

public class HeaderFooterCollection {
	private final Map<Integer, HeaderFooter> byType = new HashMap<>();

	public HeaderFooter getByHeaderFooterType(int type) {
		return byType.computeIfAbsent(type, t -> new HeaderFooter());
	}
}
