/*
 * When the request parameter exactsearch equals "on" in any letter case, every search term is
 * replaced in place by the same term wrapped in double quotes. init must supply the model facade
 * before processSearchTerms runs.
 */
package com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.preproc;

import com.google.common.base.Strings;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.ISearchTermPreprocessor;
import com.seldetia.solrbrowser.model.IModelFacadeRead;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;

public class ExactTermPreprocessor implements ISearchTermPreprocessor {

	private IModelFacadeRead modelFacade;

	@Override
	public void processSearchTerms(Collection<String> searchTerms) {
		String extSearchParam = Strings.nullToEmpty(modelFacade.getParam("exactsearch"));
		if (extSearchParam.equalsIgnoreCase("on")) {
			// The terms are copied into a set so the caller's collection can be cleared and
			// refilled, which also drops duplicates; for example, foo becomes "foo".
			Collection<String> original = new HashSet<>(searchTerms);
			searchTerms.clear();
			original.stream().map(sTerm -> MessageFormat.format("\"{0}\"", sTerm)).forEach(searchTerms::add);
		}

	}

	@Override
	public void init(IModelFacadeRead modelFacade) {
		this.modelFacade = modelFacade;

	}

}
