package com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher;

import com.seldetia.solrbrowser.model.IModelFacadeRead;

import java.util.Collection;

/**
 * Does some changes to the raw search terms.
 */
public interface ISearchTermPreprocessor {

	/**
	 * Changes the given collection in place; the method returns nothing.
	 */
	void processSearchTerms(Collection<String> searchTerms);
	
	/**
	 * Supplies the model facade that the preprocessor reads from.
	 */
	void init(IModelFacadeRead modelFacade);
}
