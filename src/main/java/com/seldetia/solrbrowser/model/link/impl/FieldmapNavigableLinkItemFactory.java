/*
 * Builds navigable link items for tree navigation. It can copy them from a node, or build them
 * from an explicit id, title, level, folder flag and docId. The explicit values are first put into
 * a string map and then read back by createNavigableItemFromFieldMap.
 */
package com.seldetia.solrbrowser.model.link.impl;

import com.seldetia.solrbrowser.model.link.ILinkItem;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FieldmapNavigableLinkItemFactory {

	protected NavigableLinkItem createNavigableItemFromFieldMap(
			Map<String, String> source) {

		NavigableLinkItem item = new NavigableLinkItem();
		
		// The folder flag is true only when "type" is exactly "folder"; any other type, such as
		// "doc", gives false.
		item.setFolder(source.get("type").equals("folder") ? true : false);
		
		item.setLevel(source.get("level"));

		item.setTitle(source.get("title"));
		
		item.setDocId(source.get("docId"));
		
		return item;
	}

	public NavigableLinkItem createItemFrom(String docId, String title) {
		return null;
	}

	public INavigableLinkItem createItemFrom(String docId, String title,
			String alternateText) {
		return null;
	}
	
	public List<ILinkItem> createItemsFrom(Object source) {
		return null;
	}

	public NavigableLinkItem createItemFrom(String id, String title,
			String level, boolean folder, String docId) {
		// Returns null when the id, level or docId is null or empty. The title may be empty or
		// null.
		if (StringUtil.isNullOrEmpty(id) || StringUtil.isNullOrEmpty(level) || 
				StringUtil.isNullOrEmpty(docId)) {
			return null;
		}
		
		Map<String, String> source = new HashMap<String, String>();
		List<Object> titleIdList = new ArrayList<Object>();
		titleIdList.add(title);
		
        // The level string, not the id, becomes the item's level, and the "id" entry is not read
        // back.
        source.put("id", id);
        source.put("title", title);
        source.put("level", level);
        source.put("type", folder ? "folder" : "doc");
        source.put("docId", docId);
		return createNavigableItemFromFieldMap(source);
		
	}

	public NavigableLinkItem createItemFrom(NavigableNode source) {
		NavigableLinkItem item = new NavigableLinkItem();
		
		item.setFolder(source.isFolder());
		
		// The node's id is used as the item's level, so node "1.2" yields level "1.2". Title and
		// docId are read from the node's displayable item.
		item.setLevel(source.getId());

		item.setTitle(source.getDisplayableItem().getTitle());
		
		item.setDocId(source.getDisplayableItem().getDocId());
		
		return item;
	}

}
