/*
 * Resolves a placeholder as a node attribute through the attribute provider, creating a
 * NodeAttributeProvider on first use if none was set. When that gives null, it falls back to the
 * per-prefix default map from configuration. The result stays null if neither source has a value
 * or no model facade is set.
 */
package com.seldetia.solrbrowser.control.tree.template.placeholderHandler.impl;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.tree.template.ATreePlaceholderHandler;
import com.seldetia.solrbrowser.model.tree.IStatefulTreeNode;

import java.util.Map;

public class NodeAttributePlaceholderHandler extends ATreePlaceholderHandler {

    @Override
    public String handlePlaceholder(String placeholder, IStatefulTreeNode node) {
        if (attributeProvider == null) {
            // A provider created here has no tree controller or template handler, so
            // controller-backed attributes resolve to null and "children" yields its literal
            // marker.
            attributeProvider = new NodeAttributeProvider();
        }

        String result = attributeProvider.getAttributeValue(placeholder, node);
        if (result == null && getModelFacade() != null) {
            // fall back to the configured default value of the attribute
            Map<String, String> defaultValues = getModelFacade().getConfiguration().getStringMapEntry(this.getPropertyPrefix(), PropertieEntry.TREE_NODE_ATTRIBUTE_DEFAULT);
            if (defaultValues.containsKey(placeholder)) {
                result = defaultValues.get(placeholder);
            }
        }
        return result;
    }

}
