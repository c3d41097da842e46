/*
 * Looks up a placeholder as a key in the given string map and returns its value, or an empty
 * string when the key is absent.
 */
package com.seldetia.solrbrowser.control.tree.template.placeholderHandler.impl;

import com.seldetia.solrbrowser.control.tree.template.AMapPlaceholderHandler;

import java.util.Map;

public class MapAttributePlaceholderHandler extends AMapPlaceholderHandler {

  /* (non-Javadoc)
   * @see com.seldetia.solrbrowser.control.tree.template.IMapPlaceholderHandler#handlePlaceholder(java.lang.String, java.util.Map)
   */
  @Override
  public String handlePlaceholder(String placeholder, Map<String, String> map) {
    // A key that is present but mapped to null still returns null.
    if (map.containsKey(placeholder)) {
      return map.get(placeholder);
    }
    return "";
  }

}
