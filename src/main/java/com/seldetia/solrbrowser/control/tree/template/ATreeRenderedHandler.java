package com.seldetia.solrbrowser.control.tree.template;

import com.seldetia.solrbrowser.model.tree.IStatefulTreeNode;

/**
 * Abstract Implementation of Rendered Handler
 * <p>
 * Rendered handler is used to embed ElementTags and ConditionalTags
 */
public abstract class ATreeRenderedHandler implements IRenderedHandler<IStatefulTreeNode> {

}
