package com.seldetia.solrbrowser.presenter;

public class TextPresenter {

	/**
	 * Default cut length used by present(String).
	 */
	private int maxLength = 60;

	public String present(String toPresent) {
		return present(toPresent, maxLength);
	}
	
	public int getMaxLength() {
		return maxLength;
	}
	
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
	
	/**
	 * Null becomes "". With length 10, "hello big world" is cut to "hello big " and returned as
	 * "hello big..."; the ellipsis adds three characters beyond the limit.
	 */
	public String present(String toPresent, int length) {
		if (toPresent == null) {
			return "";
		} else if (toPresent.length() > length) {
			toPresent = toPresent.substring(0, length);
			int lastSpace = toPresent.lastIndexOf(" "); //$NON-NLS-1$
			// cut at the last word boundary, or hard at the limit if there is none
			return (lastSpace >= 0 ? toPresent.substring(0, lastSpace) : toPresent) + "..."; //$NON-NLS-1$
		}
		return toPresent;
	}
	
}
