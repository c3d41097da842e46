package com.seldetia.solrbrowser.control.resource.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.meta.IMetaController;
import com.seldetia.solrbrowser.control.resource.IScaffoldController;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.logging.log4j.MarkerManager;

/**
 * The default scaffold controller.
 * 
 * The scaffold of a document is resolved either from its meta data or by a configured search /
 * replace regex on the document id. For example - the Source document is resources/my.pdf and the
 * scaffold resources/out/my.pdf
 * 
 */
public class ScaffoldControllerImpl extends Controller implements IScaffoldController {

	/**
	 * Used as the configuration key prefix when no other prefix is set. It has no trailing dot, so
	 * the key suffixes below start with one.
	 */
	private static final ISHILogger		LOGGER						= ShiLoggerFactory.getLogger(ScaffoldControllerImpl.class);

	protected static final String		PROPERTY_PREFIX				= ScaffoldControllerImpl.class.getName();
	protected static final String		PROPERTY_SCAFFOLD_ACTIVE	= "com.seldetia.solrbrowser.loadOnScroll";
	protected static final String		PROPERTY_SCAFFOLD_SEARCH	= ".doc_to_scaffold.search";
	protected static final String		PROPERTY_SCAFFOLD_REPLACE	= ".doc_to_scaffold.replace";

	/**
	 * true if scaffold is active
	 */
	protected boolean					isScaffoldActive			= false;

	/**
	 * true if the internal code has already been initialized
	 */
	protected boolean					init						= false;

	/**
	 * Patterns for retrieving (search) and replacing the source doc to scaffold
	 */
	protected Pattern					scaffoldSearch;
	protected Pattern					scaffoldReplace;

	/**
	 * prefix for reading configuration properties
	 */
	protected String					propertyPrefix;

	/**
	 * Aliases whose documents get no scaffold document.
	 */
	protected List<String>				excludeAliases;

	protected IMetaController			metaController;

	@Override
	public String getPropertyPrefix() {
		// A blank prefix falls back to the class name. The fallback is stored, so later calls
		// return the same value.
		if (StringUtil.isNullOrEmpty(propertyPrefix, true))
			propertyPrefix = PROPERTY_PREFIX;
		return propertyPrefix;
	}

	@Override
	public void setPropertyPrefix(String propertyPrefix) {
		this.propertyPrefix = propertyPrefix;
	}

	/**
	 * internal initialization of controller - called on first use only
	 */
	public void init() {
		if (init == false) {
			// The flag is set before any configuration is read. Every early return below still
			// counts as initialized, and the configuration is read only once.
			init = true;
			// Default Scaffold is not Active
			isScaffoldActive = getConfiguration().getBoolean(PROPERTY_SCAFFOLD_ACTIVE, false);

			// This calls init() again. Because the flag is already true, it returns at once
			// instead of recursing.
			if (isScaffoldActive() == false) {
				LOGGER.info(MarkerManager.getMarker("SCAFFOLD"), "scaffod disabled");
				return;
			}

			// There are two modes. Regex mode compiles search/replace patterns; meta mode reads
			// the scaffold reference from meta data and loads only the exclude list.
			if (getConfiguration().getBooleanEntry(getPropertyPrefix(), PropertieEntry.USE_META_FOR_SCAFFOLD) == false) {
				String scaffoldSearchRegex = getConfiguration().getString(getPropertyPrefix() + PROPERTY_SCAFFOLD_SEARCH);
				String scaffoldReplaceRegex = getConfiguration().getString(getPropertyPrefix() + PROPERTY_SCAFFOLD_REPLACE);

				// Both regexes are required. If either is blank, the patterns stay null and
				// isScaffoldDocument always answers false.
				if (StringUtil.isNullOrEmpty(scaffoldReplaceRegex, true) || StringUtil.isNullOrEmpty(scaffoldSearchRegex, true)) {
					LOGGER.info(MarkerManager.getMarker("SCAFFOLD"), "scaffod: no search or replace regex found");
					return;
				}

				// Create the Patterns for search / replace actions
				this.scaffoldSearch = Pattern.compile(scaffoldSearchRegex);
				// Only the source string of this pattern is used later, as the replacement text of
				// replaceAll. Group references such as $1 therefore apply.
				this.scaffoldReplace = Pattern.compile(scaffoldReplaceRegex);

			} else {
				// In meta mode the patterns are never compiled, so isScaffoldDocument returns
				// false for every id.
				excludeAliases = getConfiguration().getListEntry(getPropertyPrefix(), PropertieEntry.LOADONSCROLL_ALIASEXCLUDE);
			}
		}
	}

	/**
	 * methods implementing the required interface
	 * --------------------------------------------------------------------------------
	 */
	@Override
	public boolean isScaffoldActive() {
		this.init(); // check if initialization is necessary

		return this.isScaffoldActive;
	}

	@Override
	public boolean isScaffoldDocument(String id) {
		this.init(); // check if initialization is necessary

		// Covers regex mode not being configured, and null or blank ids.
		if (this.scaffoldSearch == null || StringUtil.isNullOrEmpty(id, true))
			return false;
		LOGGER.info(MarkerManager.getMarker("SCAFFOLD"), "scaffod: check if " + id + " matches " + scaffoldSearch.toString());
		// find() accepts a match anywhere in the id, not only a match of the whole id.
		return this.scaffoldSearch.matcher(id).find();
	}

	@Override
	public String getScaffoldDocument(String id) {
		this.init();

		// the document has not the latest flag ... return null
		final boolean latest = StringUtil.getBoolean(getMetaController().getFirstMetaValue("latest", id), true);
		if (!latest) {
			return null;
		}

		// use meta data for scaffold document reference
		if (getConfiguration().getBooleanEntry(getPropertyPrefix(), PropertieEntry.USE_META_FOR_SCAFFOLD) == true) {
			// In meta mode the scaffold value is returned as stored. It may be null when the
			// document has none.
			final String scaffold = getMetaController().getFirstMetaValue("scaffold", id);
			final String aliasChain = getMetaController().getFirstMetaValue("aliasChain", id);
			// The exclude check runs after the meta lookups, so both values are fetched even for
			// excluded documents.
			if (isExcluded(aliasChain)) {
				LOGGER.info(MarkerManager.getMarker("SCAFFOLD"), "scaffod: match exclude rule");
				return null;
			}
			return scaffold;
		}

		// use search / replace Patterns for scaffold document reference
		if (isScaffoldDocument(id)) {
			// The search pattern is recompiled from its source here. For example, search
			// "^resources/" with replacement "resources/out/" turns resources/my.pdf into
			// resources/out/my.pdf.
			final String scaffold = id.replaceAll(this.scaffoldSearch.pattern(), this.scaffoldReplace.pattern());
			LOGGER.info(MarkerManager.getMarker("SCAFFOLD"), "scaffod is: " + scaffold);
			return scaffold;
		} else {
			return null;
		}
	}

	/**
	 * methods used locally
	 * --------------------------------------------------------------------------------
	 */

	public IMetaController getMetaController() {
		return metaController;
	}

	public void setMetaController(IMetaController metaController) {
		this.metaController = metaController;
	}

	protected boolean isExcluded(String aliasChain) {
		// A missing chain, or no configured exclusions, means nothing is excluded.
		if (StringUtil.isNullOrEmpty(aliasChain) || excludeAliases == null || excludeAliases.isEmpty())
			return false;
		// The chain is split on "/", so "a/b/c" gives [a, b, c]. A single configured alias found
		// anywhere in it excludes the document.
		final List<String> aliases = Arrays.asList(aliasChain.split("\\/"));

		final long matches = excludeAliases.stream().filter(aliases::contains).count();
		return matches > 0;
	}

}
