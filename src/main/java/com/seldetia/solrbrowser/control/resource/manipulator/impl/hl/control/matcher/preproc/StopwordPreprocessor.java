/*
 * Removes search terms that are stopwords and rejects highlight matches whose text is a stopword.
 * init fills the set from a configured file, one trimmed line per entry, and then from a
 * configured list. Before init, or without configuration, the set is empty, so every term is kept
 * and every match is valid.
 */
package com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.preproc;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.IMatchValidator;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.model.MatchingResult;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.util.HighlightUtil;
import com.seldetia.solrbrowser.model.IModelFacadeRead;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Optional;
import java.util.Set;

public class StopwordPreprocessor implements IMatchValidator {

	private Set<String> stopWords = new HashSet<String>();

	@Override
	public void processSearchTerms(Collection<String> searchTerms) {
		Iterator<String> it = searchTerms.iterator();
		while (it.hasNext()) {
			String term = it.next();
			// The comparison is exact and case-sensitive, so "The" is kept when the list holds
			// only "the".
			if (this.stopWords.contains(term)) {
				it.remove();
			}
		}
	}

	@Override
	public boolean isValidMatch(MatchingResult matchResult) {
		return !this.stopWords.contains(HighlightUtil.charListToString(matchResult.getMatchedTerm()));
	}

	@Override
	public void init(IModelFacadeRead modelFacade) {
		Optional.ofNullable(modelFacade)
				.map(IModelFacadeRead::getConfiguration)
				.ifPresent(config -> {
					String stopWordsFile = config.getStringEntry("", PropertieEntry.HIGHLIGHT_PREPROC_STOPWORDS_FILE);
					// The file is skipped when no path is configured or the file is absent, but
					// the configured list below is still added.
					if (!StringUtil.isNullOrEmpty(stopWordsFile) && FileUtil.exists(stopWordsFile)) {
						String encoding = config
								.getStringEntry("", PropertieEntry.HIGHLIGHT_PREPROC_STOPWORDS_FILE_ENCODING);
						FileUtil.processFileLineByLine(stopWordsFile, encoding, new FileUtil.LineProcessor() {
							@Override
							public boolean processLine(String line) {
								// Every line becomes a stopword after trimming, blank lines
								// included.
								StopwordPreprocessor.this.stopWords.add(line.trim());
								return true;
							}
						});
					}

					this.stopWords.addAll(config.getListEntry("", PropertieEntry.HIGHLIGHT_PREPROC_STOPWORDS));

				});
	}

}
