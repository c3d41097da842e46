/*
 * Extends the node attribute lookup with a fallback chain. When the inherited lookup returns null,
 * each configured placeholder handler is asked in list order, and the first non-null answer wins.
 * The handler list must be set before any lookup that reaches it; if every handler returns null,
 * null is returned.
 */
package com.seldetia.solrbrowser.control.tree.template.placeholderHandler.impl;

import com.seldetia.solrbrowser.control.tree.template.IPlaceholderHandler;
import com.seldetia.solrbrowser.model.tree.IStatefulTreeNode;

import java.util.List;

/**
 * Node attribute provider that falls back to a list of placeholder handlers.
 */
public class PlaceholderValueProvider extends NodeAttributeProvider {

  private List<IPlaceholderHandler<IStatefulTreeNode>> placeholderHandler;

  @Override
  public String getAttributeValue(String attribute, IStatefulTreeNode node) {
    String placeholderValue = super.getAttributeValue(attribute, node);
    if (placeholderValue != null) {
      return placeholderValue;
    }

    // An empty string counts as an answer and ends the search; only null moves on to the next
    // handler.
    for (IPlaceholderHandler<IStatefulTreeNode> handler : placeholderHandler) {
      placeholderValue = handler.handlePlaceholder(attribute, node);
      if (placeholderValue != null) {
        return placeholderValue;
      }
    }

    return placeholderValue;
  }

  /**
   * @return the placeholderHandler
   */
  public List<IPlaceholderHandler<IStatefulTreeNode>> getPlaceholderHandler() {
    return placeholderHandler;
  }

  /**
   * @param placeholderHandler
   * the placeholderHandler to set
   */
  public void setPlaceholderHandler(List<IPlaceholderHandler<IStatefulTreeNode>> placeholderHandler) {
    this.placeholderHandler = placeholderHandler;
  }

}
