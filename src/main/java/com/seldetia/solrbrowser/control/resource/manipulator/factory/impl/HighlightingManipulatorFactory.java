package com.seldetia.solrbrowser.control.resource.manipulator.factory.impl;

import com.seldetia.solrbrowser.control.resource.manipulator.IResourceManipulator;
import com.seldetia.solrbrowser.control.resource.manipulator.factory.IManipulatorFactory;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.HighlightingManipulator;
import com.seldetia.solrbrowser.model.IModelFacadeRead;

/**
 * Gives every document request its own {@link HighlightingManipulator}, which marks the search
 * term of the request in the document body. The model facade supplies the highlighting settings.
 */
public class HighlightingManipulatorFactory implements IManipulatorFactory {

	/**
	 * Shared by all manipulators this factory creates. It is passed on as it is, even when unset.
	 */
	private IModelFacadeRead modelFacade;

	@Override
	public IResourceManipulator getManipulator() {
		// A new instance on each call, while the facade stays the same.
		HighlightingManipulator manipulator = new HighlightingManipulator();
		manipulator.setModelFacade(modelFacade);
		return manipulator;
	}

	public void setModelFacade(IModelFacadeRead modelFacade) {
		this.modelFacade = modelFacade;
	}
}
