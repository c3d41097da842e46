/*
 * Reads attribute values from an SHIListItem by name, matching the requested name to the item's
 * attribute keys without regard to case. The single-value lookup reuses the multi-value lookup and
 * keeps only its first entry.
 */
package com.seldetia.solrbrowser.presenter.template;

import com.seldetia.solrbrowser.control.tree.template.IAttributeProvider;
import com.seldetia.solrbrowser.model.collection.SHIListItem;

import java.util.Optional;

public class ListItemAttributeProvider implements IAttributeProvider<SHIListItem> {

  @Override
  public String getAttributeValue(final String attribute, final SHIListItem item) {
    String[] vals = getAttributeValues(attribute, item);

    // A null result or an empty array both yield null.
    return vals != null && vals.length > 0 ? vals[0] : null;
  }

  @Override
  public String[] getAttributeValues(final String attribute, final SHIListItem item) {
    // The first key equal to the name ignoring case wins, so with keys "Title" and "TITLE" either
    // may be found, depending on the key set's iteration order; with no match the result stays
    // null.
    Optional<String> keyToHandle =
        item.getAttributes().keySet().stream().filter(attribute::equalsIgnoreCase).findFirst();
    String[] result = null;

    if (keyToHandle.isPresent()) {
      result = item.getAttributeValues(keyToHandle.get());
    }

    return result;
  }

}
