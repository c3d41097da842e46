/* Stand-in for the native conversion library SHINativeLinkExtractor (a platform library loaded by
 * the utilities, not on any registry): no native renderer is present, so every conversion reports failure. */
package com.seldetia.base.impl.util;

public final class SHINativeLinkExtractor {

	private SHINativeLinkExtractor() {
	}

	public static boolean html2pdf(String sFNIN, String sFNOUT, String sFNLOG) {
		return false;
	}

	public static boolean html2rtf(String sFNIN, String sFNOUT) {
		return false;
	}

	public static boolean html2print(String sFNIN, String sFNLOG) {
		return false;
	}

	public static boolean html2html(String sFNIN, String sFNOUT, String sFNLOG) {
		return false;
	}
}
