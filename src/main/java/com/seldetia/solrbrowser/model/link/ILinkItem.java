/*
 * Extends the basic link with read-only decoded title, alternate text, additional info, breadcrumb
 * and deprecated parameter getters.
 */
package com.seldetia.solrbrowser.model.link;

public interface ILinkItem extends IBasicLinkItem {

	@Deprecated
	String getParameterName();

	@Deprecated
	String getParameterValue();

	String getHtmlDecodedTitle();

	String getAlternateText();

	String getAdditionalInfo();

	String getBreadcrumb();

}
