package com.seldetia.solrbrowser.control.tree.template;

import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.model.tree.IStatefulTreeNode;

public abstract class ATreePlaceholderHandler implements IPlaceholderHandler<IStatefulTreeNode> {

	/**
	 * CSSPlaceholderHandler overrides these accessors with its own fields, so values set through
	 * it are not seen here.
	 */
	private String propertyPrefix;
	private ModelFacade modelFacade;
	/**
	 * Left null until set; subclasses must check before use.
	 */
	protected IAttributeProvider<IStatefulTreeNode> attributeProvider;

	/**
	 * The Property Prefix to be used for the Class
	 * @return PropertyPrefix
	 */
	public String getPropertyPrefix() {
		return propertyPrefix;
	}

	/**
	 * Sets the PropertyPrefix
	 * @param propertyPrefix
	 */
	public void setPropertyPrefix(String propertyPrefix) {
		this.propertyPrefix = propertyPrefix;
	}

	/**
	 * Returns the Model Facade
	 * @return ModelFacade
	 */
	public ModelFacade getModelFacade() {
		return modelFacade;
	}

	/**
	 * Sets the ModelFacade
	 * @param modelFacade
	 */
	public void setModelFacade(ModelFacade modelFacade) {
		this.modelFacade = modelFacade;
	}

	@Override
	public void setAttributeProvider(final IAttributeProvider<IStatefulTreeNode> attributeProvider) {
		this.attributeProvider = attributeProvider;
	}
}
