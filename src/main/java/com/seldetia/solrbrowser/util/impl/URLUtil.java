/*
 * Strips a servlet mapping from a relative URL to leave a document name.
 */
package com.seldetia.solrbrowser.util.impl;

public class URLUtil {

	private String determineDocName(String relativeUrl, boolean removeServletMapping, String servletMapping) {
		String docName = relativeUrl;
		if (StringUtil.isNullOrEmpty(docName)) {
			return null;
		}
		if (removeServletMapping) {
			// Uses replace, which removes every occurrence of the mapping, not only the leading
			// one. The form without a leading slash is tried first.
			if (docName.startsWith(servletMapping)) {
				docName = docName.replace(servletMapping, "");
			}
			else if (docName.startsWith("/" + servletMapping)) {
				docName = docName.replace("/" + servletMapping, "");
			}
		}
		return docName;
	}
}
