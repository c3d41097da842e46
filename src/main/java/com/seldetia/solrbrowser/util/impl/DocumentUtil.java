package com.seldetia.solrbrowser.util.impl;

/**
 * Helpers for document sources.
 */
public final class DocumentUtil {

	/** Marks the RL variant of a document. */
	private static final String RL_SUFFIX = "_rl";

	private DocumentUtil() {
	}

	/**
	 * The source of the RL document belonging to a document source: "_rl" is put before the file
	 * extension, e.g. "a/b/doc.htm" gives "a/b/doc_rl.htm"; without an extension it is appended.
	 * Null or empty gives the same back.
	 */
	public static String getRLSrc(String src) {
		if (StringUtil.isNullOrEmpty(src)) {
			return src;
		}
		// Both separators end the directory part, so a dot in a directory is not taken as the
		// extension: "a.b/doc" gives "a.b/doc_rl".
		int nameStart = Math.max(src.lastIndexOf('/'), src.lastIndexOf('\\')) + 1;
		int extension = src.lastIndexOf('.');
		// A dot that starts the name counts as no extension: ".cfg" gives ".cfg_rl".
		if (extension <= nameStart) {
			return src + RL_SUFFIX;
		}
		return src.substring(0, extension) + RL_SUFFIX + src.substring(extension);
	}
}
