/*
 * Turns one autosuggest item into a single string wrapped in start and end markers, with its
 * fields joined by the demitter marker. A leading marker picks one of three forms: plain
 * suggestion, document or facet. Each marker starts from a fixed default and is replaced from
 * configuration, under the property prefix, on the first call to format. With the defaults, a
 * plain suggestion titled "abc" with link "x" becomes "<abc#x>".
 */
package com.seldetia.solrbrowser.control.autosuggest.structured.impl;

import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.autosuggest.structured.IAutosuggestItemFormatter;
import com.seldetia.solrbrowser.model.autosuggest.IAutosuggestItem;
import com.seldetia.solrbrowser.util.impl.StringUtil;

public class AutosuggestItemFormatterImpl extends Controller implements IAutosuggestItemFormatter {
	
	/**
	 * Fallback prefix for every configuration key this formatter reads.
	 */
	private static String PROPERTY_PREFIX = AutosuggestItemFormatterImpl.class.getName();
	
	private static String PROPERTY_CHARACTER_START = ".char.start";
	private static String PROPERTY_CHARACTER_END = ".char.end";
	private static String PROPERTY_CHARACTER_TAB = ".char.tab";
	private static String PROPERTY_CHARACTER_FACET = ".char.facet";
	private static String PROPERTY_CHARACTER_DEMITTER = ".char.demitter";
	
	private String propertyPrefix;
	
	/**
	 * Set by init so configuration is read only once per instance; a prefix set after the first
	 * format call no longer changes the markers.
	 */
	private boolean init = false;
	
	private String startChar = "<";
	private String endChar = ">";
	private String tabChar = "##";
	private String facetChar = "#";
	private String demitterChar = "#";
	
	/**
	 * A marker keeps its default when its key is absent; keys are built from getPropertyPrefix, so
	 * setPropertyPrefix must come before the first format call to matter.
	 */
	private void init() {
		startChar = getConfiguration().getString(getPropertyPrefix() + PROPERTY_CHARACTER_START, startChar);
		endChar = getConfiguration().getString(getPropertyPrefix() + PROPERTY_CHARACTER_END, endChar);
		tabChar = getConfiguration().getString(getPropertyPrefix() + PROPERTY_CHARACTER_TAB, tabChar);
		facetChar = getConfiguration().getString(getPropertyPrefix() + PROPERTY_CHARACTER_FACET, facetChar);
		demitterChar = getConfiguration().getString(getPropertyPrefix() + PROPERTY_CHARACTER_DEMITTER, demitterChar);
		
		init = true;
	}
	
	@Override
	public String getPropertyPrefix() {
		// A null or empty prefix, as StringUtil judges it, is replaced by the class name and
		// stored, so later calls return the stored value.
		if(StringUtil.isNullOrEmpty(this.propertyPrefix, true)) {
			this.propertyPrefix = PROPERTY_PREFIX;
		}
		
		return this.propertyPrefix;
	}

	@Override
	public void setPropertyPrefix(String propertyPrefix) {
		this.propertyPrefix = propertyPrefix;
	}
	
	/**
	 * format the {@link IAutosuggestItem} to rendered string
	 * @param item		the autosuggest item
	 * @return          the formatted autosuggest item
	 */
	public String format(IAutosuggestItem item) {
		if(!this.init) {
			init();
		}
		
		// Facet items with a positive count use the facet form, facet items with zero or negative
		// count (the controller uses -1 for documents) use the document form, and all others use
		// the plain form.
		if(item.getIsFacet()) {
			if(0 < item.getFacetCount()) {
				return buildFacet(item);
			}
			else {
				return buildDocument(item);
			}
		}
		else {
			return buildSuggest(item);
		}
	}
	
	private String buildSuggest(IAutosuggestItem item) {
		return this.startChar + item.getTitle() + this.demitterChar + item.getLink() + this.endChar;
	}
	
	private String buildDocument(IAutosuggestItem item) {
		// With the defaults, title "T" and link "L" give "<##T#L>".
		return this.startChar + this.tabChar + item.getTitle() + this.demitterChar + item.getLink() + this.endChar;
	}
	
	private String buildFacet(IAutosuggestItem item) {
		// With the defaults, title "A", link "L" and count 5 give "<#A#L#5>".
		return this.startChar + this.facetChar + 
				item.getTitle() + this.demitterChar + 
				item.getLink() + this.demitterChar + 
				item.getFacetCount() +
				this.endChar;
	}
}
