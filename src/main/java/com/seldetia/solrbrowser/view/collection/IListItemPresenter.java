/*
 * Renders a list item's value for a key, optionally with a given value.
 */
package com.seldetia.solrbrowser.view.collection;

import com.seldetia.solrbrowser.model.collection.SHIListItem;

public interface IListItemPresenter {
    String present(SHIListItem item, String key, String val);
    String present(SHIListItem item, String key);
}
