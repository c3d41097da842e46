/* Stand-in for the native conversion library SHINativeQtJNI (a platform library loaded by
 * the utilities, not on any registry): no native renderer is present, so every conversion reports failure. */
package com.seldetia.base.impl.util;

public final class SHINativeQtJNI {

	private SHINativeQtJNI() {
	}

	public static boolean html2pdf(String sFNIN, String sFNOUT, String sFNLOG) {
		return false;
	}
}
