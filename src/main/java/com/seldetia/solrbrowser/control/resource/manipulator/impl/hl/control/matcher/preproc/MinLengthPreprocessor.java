/*
 * Search terms shorter than a configured minimum become quoted phrase terms, and highlight matches
 * are then judged against that minimum. A match at least that long always passes; a shorter one
 * passes only if its text is not among the terms recorded by processSearchTerms. init sets the
 * minimum, and until then it is 1, so no term counts as short.
 */
package com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.preproc;

import com.seldetia.solrbrowser.configuration.util.entry.IntConfigEntry;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.IMatchValidator;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.MatchingResult;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.util.HighlightUtil;
import com.seldetia.solrbrowser.model.IModelFacadeRead;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Optional;

public class MinLengthPreprocessor implements IMatchValidator {

	private int minLength = 1;
	private Collection<String> searchTermList = new ArrayList<>();

	@Override
	public void processSearchTerms(Collection<String> searchTerms) {
		// The collection must support Iterator.remove. With a minimum of 3, [ab, house] becomes
		// [house, "ab"]; the quoted terms are appended after the loop so the iteration is not
		// disturbed.
		Iterator<String> searchTermIter = searchTerms.iterator();
		Collection<String> phraseSearchTerms = new HashSet<>();
		while (searchTermIter.hasNext()) {
			String searchTerm = searchTermIter.next();
			if (searchTerm.length() < this.minLength) {
				searchTermIter.remove();
				phraseSearchTerms.add(String.format("\"%s\"", searchTerm));
			}
		}
		searchTerms.addAll(phraseSearchTerms);
		// Recorded terms build up across calls and are never cleared.
		this.searchTermList.addAll(searchTerms);
	}

	@Override
	public boolean isValidMatch(MatchingResult matchResult) {
		if (matchResult.getMatchedTerm().size() < this.minLength) {
			return !this.searchTermList.contains(HighlightUtil.charListToString(matchResult.getMatchedTerm()));
		} else {
			return true;
		}
	}

	@Override
	public void init(IModelFacadeRead modelFacade) {
		Optional.ofNullable(modelFacade).map(IModelFacadeRead::getConfiguration).ifPresent(config -> {
			this.minLength = config.getTypedProperty(new IntConfigEntry("HL_MATCH_VALIDATOR_MIN_LENGTH", 3));
		});
	}

}
