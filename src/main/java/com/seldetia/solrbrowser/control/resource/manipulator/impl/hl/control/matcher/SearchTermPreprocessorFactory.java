package com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher;

import com.seldetia.solrbrowser.model.IModelFacadeRead;
import com.seldetia.solrbrowser.util.impl.ReflectionUtil;

/**
 * Creates the {@link ISearchTermPreprocessor}s configured by class name
 * (HIGHLIGHT_SEARCHTERM_PREPROCESSORS).
 */
public class SearchTermPreprocessorFactory {

	/**
	 * Static factory only; the private constructor prevents instances.
	 */
	private SearchTermPreprocessorFactory() {
	}

	/**
	 * Instantiates the preprocessor class of the given name and initialises it with the model
	 * facade.
	 * 
	 * @return the preprocessor, or null if the class is unknown, has no public no-argument
	 *         constructor or is no {@link ISearchTermPreprocessor}
	 */
	public static ISearchTermPreprocessor getProcessor(String processorName, IModelFacadeRead modelFacade) {
		ISearchTermPreprocessor processor = ReflectionUtil.getClassInstance(processorName, ISearchTermPreprocessor.class);
		// init runs only on a created instance, so a null result is returned untouched.
		if (processor != null) {
			processor.init(modelFacade);
		}
		return processor;
	}
}
