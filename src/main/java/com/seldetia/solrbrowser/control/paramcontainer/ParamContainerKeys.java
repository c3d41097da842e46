package com.seldetia.solrbrowser.control.paramcontainer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Defines the keys that can be found in the parameters
 * {@link IParamContainer} and how this keys are evaluated
 * An event is the mode that caused the call to a {@link IParamContainerController}
 * Each event has parameters that belong to it.
 * The keys are used to distinguish between events and parametres
 * <P>
 * An event is added as a key and only the last entry can be found
 * in the container.
 * <p>
 * Each event has assigned parameters. This parameters are stored 
 * as a map for each event.
 * <p>
 * The outcome defines the target after the event is performed. For
 * each event exists a key which identifies this event in the {@link #EVENT_KEYS} list,
 * a string for the outcome and a List of parameters that belong to the event
 * <p>
 * <b>Additional events</b><p>
 * If you want to add a new event use the following structure: <p>
 * <code>
 * public static String EVENT_{@code NEW_EVENT} = "{@code neweventkey}";<br>
 * public static String EVENT_{@code NEW_EVENT}_OUTCOME = "{@code /entry.jsf?faces-redirect=true&includeViewParams=true}";<br>
 * public static List<String> PARAM_{@code NEW_EVENT} = Arrays.asList("{@code nextparam1}", "{@code nextparam2}", ...);
 * </code><p>
 *
 * {@code nextparam} are the RESTful parameters that should be validated and stored<br>
 * Add the object and his key to the {@link #EVENT_KEYS} List, the outcome to the {@link #getOutcome(String)} and the paramlist
 * to the {@link #getParamList(String)}.
 *
 * 
 */
public class ParamContainerKeys {

	public static String EVENT_SEARCH = "search";
	public static String EVENT_SEARCH_OUTCOME = "/xhtml/hitlist.jsf";
	
	public static String EVENT_NEWSEARCH = "newsearch";
	public static String EVENT_NEWSEARCH_OUTCOME = "/xhtml/hitlist.jsf";
	
	public static String EVENT_EXTSEARCH = "extsearch";
	public static String EVENT_EXTSEARCH_OUTCOME = "/xhtml/hitlist.jsf";
	
	public static String EVENT_NAVIGATION = "navigation";
	public static String EVENT_NAVIGATION_OUTCOME = "/xhtml/document.jsf";
	
	/**
	 * Group names end with an asterisk; several events share one group, e.g. search, newsearch and
	 * extsearch all map to search*.
	 */
	public static String EVENT_NAVIGATION_GROUP = "navigation*";
	public static String EVENT_SEARCH_GROUP = "search*";
	
	public static String EVENT_BASE = "base";
	
	
	/** List of supported keys */
	public static List<String> EVENT_KEYS = Arrays.asList(
			EVENT_SEARCH, 
			EVENT_NAVIGATION,
			EVENT_BASE,
			EVENT_EXTSEARCH
			);
	
	
	
	/** Map of keys and their associated groups */
	public static Map<String, String> EVENT_GROUPS = new HashMap<>();
	
	static {
		// EVENT_GROUPS lists newsearch, although EVENT_KEYS does not; base has no group entry.
		EVENT_GROUPS.put(EVENT_SEARCH, EVENT_SEARCH_GROUP);
		EVENT_GROUPS.put(EVENT_NEWSEARCH, EVENT_SEARCH_GROUP);
		EVENT_GROUPS.put(EVENT_EXTSEARCH, EVENT_SEARCH_GROUP);
		EVENT_GROUPS.put(EVENT_NAVIGATION, EVENT_NAVIGATION_GROUP);
	}
	
	/** List of supported paramkeys */
	public static List<String> PARAM_SEARCH = Arrays.asList(
			"search"
			);
	public static List<String> PARAM_NAVIGATION = Arrays.asList(
			"alias",
			"docId",
			"anchor"
			);
	
	public static List<String> PARAM_BASE = Arrays.asList(
			"activeToolbarTab",
			"clickedTab",
			"docChange"
			);
	
	/**
	 * Get the list of paramkeys for the given eventkey
	 * If no {@code key} is given default is {@code base}
	 * @param key
	 * @return
	 */
	public static List<String> getParamList(String key) {
		// A null, empty or whitespace-only key counts as the base event and gets the base
		// parameters.
		if (StringUtils.isNotBlank(key)) {
			if (key.equals(EVENT_SEARCH)) {
				return PARAM_SEARCH;
			}
			else if (key.equals(EVENT_NEWSEARCH)) {
				// newsearch shares the parameter list of search.
				return PARAM_SEARCH;
			}
			else if (key.equals(EVENT_NAVIGATION)) {
				return PARAM_NAVIGATION;
			}
			else if (key.equals(EVENT_BASE)) {
				return PARAM_BASE;
			}
			else  {
				// Unmatched keys, extsearch included, give null, so callers must check for it
				// before iterating.
				return null;
			}
		}
		else  {
			return PARAM_BASE;
		}
	}
	
	/**
	 * Gets the outcome for the event key
	 * @param key 
	 * @return
	 */
	public static String getOutcome(String key) {
		// Only search, newsearch, extsearch and navigation have outcomes; base, blank and unknown
		// keys all give null.
		if (StringUtils.isNotBlank(key)) {
			if (key.equals(EVENT_SEARCH)) {
				return EVENT_SEARCH_OUTCOME;
			}
			else if (key.equals(EVENT_NEWSEARCH)) {
				return EVENT_NEWSEARCH_OUTCOME;
			}
			else if (key.equals(EVENT_EXTSEARCH)) {
				return EVENT_EXTSEARCH_OUTCOME;
			}
			else if (key.equals(EVENT_NAVIGATION)) {
				return EVENT_NAVIGATION_OUTCOME;
			}
		}
		return null;
	}
}
