/*
 * Builds link items from an untyped source object, either one item or a list of them. It can also
 * build them from explicit strings, where each longer overload adds alias, anchor, alternate text,
 * additional info or breadcrumb to the shorter one.
 */
package com.seldetia.solrbrowser.model.link;

import java.util.List;

public interface ILinkItemFactory {

	ILinkItem createItemFrom(Object source);

	List<ILinkItem> createItemsFrom(Object source);

	ILinkItem createItemFrom(String docId, String title);

	ILinkItem createItemFrom(String docId, String title, String alternateText);

	ILinkItem createItemFrom(String alias, String docId, String title,
			String anchor, String alternateText);

	ILinkItem createItemFrom(String alias, String docId, String title,
			String anchor, String alternateText, String additionalInfo);

	ILinkItem createItemFrom(String alias, String docId, String title,
			String anchor, String alternateText, String additionalInfo,
			String breadcrumb);
}
