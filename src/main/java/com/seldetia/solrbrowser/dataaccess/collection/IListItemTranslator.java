package com.seldetia.solrbrowser.dataaccess.collection;

import com.seldetia.solrbrowser.model.collection.SHIListItem;

/**
 * Renames attribute keys in place so items from different sources line up.
 */
public interface IListItemTranslator {
	/**
	 * This is intended to make attribute keys from the ListItemAttributes like
	 * 'docId' and the solrs 'id'  be comparable.
	 * 
	 * @param item
	 */
	public void translateKeys( SHIListItem item);
}
