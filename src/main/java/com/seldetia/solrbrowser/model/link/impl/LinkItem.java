package com.seldetia.solrbrowser.model.link.impl;

import com.seldetia.solrbrowser.model.link.ILinkItem;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * A document link with the details shown in link lists (watchlist, downloads, portlets):
 * alternate text, additional info, breadcrumb and the parameter the link passes on.
 */
public class LinkItem extends BasicLinkItem implements ILinkItem {

	/**
	 * Field-map links fill parameterName and parameterValue. Links built from a parameter map
	 * leave them null.
	 */
	private String parameterName;
	private String parameterValue;
	/**
	 * On items built from a parameter map, a missing value here is the text "null", not null.
	 */
	private String alternateText;
	private String additionalInfo;
	private String breadcrumb;

	@Override
	@Deprecated
	public String getParameterName() {
		return parameterName;
	}

	@Deprecated
	public void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}

	@Override
	@Deprecated
	public String getParameterValue() {
		return parameterValue;
	}

	@Deprecated
	public void setParameterValue(String parameterValue) {
		this.parameterValue = parameterValue;
	}

	/**
	 * The title with HTML entities decoded, e.g. "a &amp; b" gives "a & b"; null for no title.
	 */
	@Override
	public String getHtmlDecodedTitle() {
		// The stored title keeps its entities, and decoding runs on every call.
		return StringEscapeUtils.unescapeHtml(getTitle());
	}

	@Override
	public String getAlternateText() {
		return alternateText;
	}

	public void setAlternateText(String alternateText) {
		this.alternateText = alternateText;
	}

	@Override
	public String getAdditionalInfo() {
		return additionalInfo;
	}

	public void setAdditionalInfo(String additionalInfo) {
		this.additionalInfo = additionalInfo;
	}

	@Override
	public String getBreadcrumb() {
		return breadcrumb;
	}

	public void setBreadcrumb(String breadcrumb) {
		this.breadcrumb = breadcrumb;
	}
}
