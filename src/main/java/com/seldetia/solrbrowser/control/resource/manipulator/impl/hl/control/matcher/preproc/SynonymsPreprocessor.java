/*
 * Replaces each search term that belongs to a synonym group with all members of that group. init
 * builds the groups from the synonyms.txt file fetched from Solr and from a configured list. Each
 * group line is lowercased and split on commas, and its first member becomes the group key.
 * keyAliases maps every member to that key, and synonyms maps the key to the member list. Before
 * init, both maps are empty and search terms pass through unchanged.
 */
package com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.preproc;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.SolrConfigurationFileProvider;
import com.seldetia.solrbrowser.configuration.manager.IConfigurable;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.cache.impl.SHICacheManager;
import com.seldetia.solrbrowser.control.resource.manipulator.impl.hl.control.matcher.ISearchTermPreprocessor;
import com.seldetia.solrbrowser.model.IModelFacadeRead;
import com.seldetia.solrbrowser.model.impl.ModelFacade;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SynonymsPreprocessor implements ISearchTermPreprocessor, IConfigurable {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SynonymsPreprocessor.class);

	/**
	 * Maps each lowercased, trimmed member to the first member of its group. That first member is
	 * the key used in synonyms.
	 */
	private Map<String, String> keyAliases = new HashMap<>();
	private Map<String, List<String>> synonyms = new HashMap<>();
	private IConfigurationServiceProvider config;

	@Override
	public void processSearchTerms(Collection<String> searchTerms) {
		Iterator<String> it = searchTerms.iterator();
		HashSet<String> termsToAdd = new HashSet<>();
		while (it.hasNext()) {
			String term = it.next();
			// The lookup uses the lowercased term, so "Car" matches the group "car, auto" and is
			// replaced by car and auto. The original spelling is dropped.
			if (this.keyAliases.containsKey(term.toLowerCase())) {
				String synonymGroupKey = this.keyAliases.get(term.toLowerCase());
				List<String> synonymGroup = this.synonyms.getOrDefault(synonymGroupKey, List.of());
				if (!synonymGroup.isEmpty()) {
					termsToAdd.addAll(synonymGroup);
					it.remove();
				}
			}
		}
		// The replacements are added only after the loop, so they are not expanded again and the
		// iterator is not disturbed.
		searchTerms.addAll(termsToAdd);
	}

	@Override
	public void init(IModelFacadeRead modelFacade) {
		Optional.ofNullable(modelFacade).map(IModelFacadeRead::getConfiguration).ifPresent(config -> {
			this.config = config;
			// The loader is passed to SHICacheManager.memoize with the file name synonyms.txt. If
			// the read fails for any reason, the error is logged and an empty list is returned.
			List<String> synonymGroups = SHICacheManager.memoize(this, "retrieveConfigFile", "synonyms.txt", (fileName) -> {
				SolrConfigurationFileProvider configFileProvider = new SolrConfigurationFileProvider();
				configFileProvider.setModelFacade((ModelFacade) modelFacade);

				try {
					String rawFileContent = configFileProvider.retrieveConfigurationFile(fileName);
					Stream<String> lines = rawFileContent.lines();
					return lines
							.map(String::trim)
							.filter(line -> !line.startsWith("#"))
							.map(line -> line.replace("=>", ","))
							.collect(Collectors.toList());
				} catch (Exception e) {
					LOGGER.error("Couldn't read synonyms-list from solr.", e);
				}
				return new ArrayList<>();
			});
			synonymGroups.addAll(config.getListEntry("", PropertieEntry.HIGHLIGHT_PREPROC_SYNONYMS));
			for (String synonymGroup : synonymGroups) {
				String[] rawSynonyms = synonymGroup.toLowerCase().split(",");
				List<String> synonyms = new ArrayList<>();
				for (String synonym : rawSynonyms) {
					synonyms.add(synonym.trim());
				}
				// The group key is the first member after lowercasing and trimming. A member
				// listed in two groups keeps the alias of the later group.
				String groupKey = synonyms.get(0);
				for (String synonym : synonyms) {
					this.keyAliases.put(synonym, groupKey);
				}
				this.synonyms.put(groupKey, synonyms);
			}
		});
	}

	@Override
	public String getPropertyPrefix() {
		return null;
	}

	@Override
	public IConfigurationServiceProvider getConfiguration() {
		return this.config;
	}

}
