/*
 * Keeps a bounded, most-recent-first history of search parameter sets and renders them for
 * display. onNewSearch reads the current request parameters plus configured external ones. It
 * saves only when an enabling parameter is present, keeps just search-relevant non-empty values,
 * and moves a repeated set back to the front instead of duplicating it. getPropertyValue and
 * displayEntry turn a saved map into readable text using configuration mappings and the injected
 * parameter helper. postConstruct loads the limits and key lists that saving and display depend
 * on.
 */
package com.seldetia.solrbrowser.control.searchhistory.impl;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.search.querybuilder.IExtendedSearchParameterHelper;
import com.seldetia.solrbrowser.control.searchhistory.ISearchHistoryController;
import com.seldetia.solrbrowser.util.impl.SearchReplaceFromConfig;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

public class SearchHistoryController extends Controller implements ISearchHistoryController {
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SearchHistoryController.class);
	
    // constants and defaults
    private final static String EMPTYVALUE = "-";
    /**
     * Joins several values found for one field name or group in getPropertyValue, e.g. red, blue.
     */
    private final static String MULTIDELIMITER = ", ";
    /**
     * Used when the configuration gives no maxEntries or maxDisplayedEntries value.
     */
    private final static int DEFAULTENTRIESCOUNT = 5;
    private final static int DEFAULTDISPLAYEDENTRIESCOUNT = 5;

    // config keys
    private final static String PROPERTY_PREFIX = "com.seldetia.solrbrowser.control.lastSearch.";
    /**
     * Names of parameters of which at least one must be present for a search to be recorded.
     */
    private final static String DRIVENBYPARAMETERKEY = PROPERTY_PREFIX + "enableForParameter";
    /**
     * Lists parameter names whose values are read via getParam and merged into every recorded
     * search.
     */
    private final static String EXTPARAMLISTKEY = "com.seldetia.solrbrowser.view.searchhistory.ext_parameter_name";
    private final static String MAXENTRIESKEY = PROPERTY_PREFIX + "maxEntries";
    private final static String MAXDISPLAYEDENTRIESKEY = PROPERTY_PREFIX + "maxDisplayedEntries";
    private final static String ADDITIONALPARAMETERKEY = PROPERTY_PREFIX + "additionalParams";
    /**
     * MessageFormat pattern where {0} is a field name and {1} a value with spaces turned into
     * underscores, e.g. mapping.color.dark_red.
     */
    private final static String FIELDNAMEMAPPINGKEY = PROPERTY_PREFIX + "mapping.{0}.{1}";
    /**
     * These two keys name string maps: display labels per parameter key, and replacement values
     * per parameter key; a value map for one key lives under displayEntryValue plus a dot plus
     * that key.
     */
    private final static String DISPLAYENTRYKEY = PROPERTY_PREFIX + "displayEntry";
    private final static String DISPLAYENTRYVALUE = PROPERTY_PREFIX + "displayEntryValue";

    // members
    private IExtendedSearchParameterHelper parameterHelper;

    /**
     * Saved parameter sets, newest at index 0, never longer than maxEntries after addItem.
     */
    private List<Map<String,String>> items = new ArrayList<>();

    /**
     * May be null when unconfigured; shouldSave then refuses to save.
     */
    private List<String> enableForParameter;

    /**
     * Zero disables saving through shouldSave.
     */
    private int maxEntries;
    
    /**
     * Only stored and returned here; nothing in this class cuts the list to this size.
     */
    private int maxDisplayedEntries;

    /**
     * Extra keys that extractSearchParameters keeps besides search, extendedSearch and
     * helper-recognised extended parameters.
     */
    private Set<String> additionalParameters = new HashSet<>();
    
    /**
     * Replaced in postConstruct by the configured list, which may be null; readExtParams checks
     * for that.
     */
    private List<String> extKeys = new ArrayList<>();
    /**
     * Display mappings, one key mapped to one value.
     */
    private Map<String,String> displayMappings = new HashMap<>();
    

    /**
     * A null additional-parameter list is tolerated here, while null enable or external lists are
     * tolerated later in shouldSave and readExtParams.
     */
    @PostConstruct
    public void postConstruct() {
    	this.enableForParameter = this.getConfiguration().getList(DRIVENBYPARAMETERKEY);
    	this.maxEntries = this.getConfiguration().getInt(MAXENTRIESKEY, DEFAULTENTRIESCOUNT);
    	this.maxDisplayedEntries = this.getConfiguration().getInt(MAXDISPLAYEDENTRIESKEY, DEFAULTDISPLAYEDENTRIESCOUNT);
    	
    	List<String> addParamsList = this.getConfiguration().getList(ADDITIONALPARAMETERKEY);
    	
        if (addParamsList != null) {
        	this.additionalParameters.addAll(addParamsList);
        }
        
        this.extKeys = this.getConfiguration().getList(EXTPARAMLISTKEY);

    }

    // helper class
    public IExtendedSearchParameterHelper getParameterHelper() {
        return parameterHelper;
    }

    /**
     * Must be set before onNewSearch or getPropertyValue, which may call the helper without a null
     * check.
     */
    public void setParameterHelper(IExtendedSearchParameterHelper parameterHelper) {
        this.parameterHelper = parameterHelper;
    }

    // public functionality
    @Override
    public List<Map<String,String>> getSearchParameters() {
        // Returns the internal list itself, so changes by the caller alter the history.
        return this.items;
    }

    @Override
    public void delete(Map<String,String> item) {
        // Removes the first saved map equal to item by content; an unknown item leaves the list
        // unchanged.
        this.items.remove(item);
    }

    @Override
    public void onNewSearch() {
        // get params from ModelFacade
        Map<String,String[]> parameters = getModelFacade().getCurrentParams();
        Map<String, String> paramCopy = new HashMap<String,String>();
        
        // Convert the parameters
        for (Map.Entry<String,String[]> entry : parameters.entrySet()) {
        	// Only the first value of each multi-valued parameter is kept, so every value array
        	// must hold at least one element.
        	paramCopy.put(entry.getKey(), entry.getValue()[0]);
        }
            
        // Delegates to the map variant, which copies again before merging external parameters.
        onNewSearch(paramCopy);
    }

    public void onNewSearch(Map<String,String> parameters) {
        // parameters umkopieren, so dass die nicht mehr verändert werden
        Map<String, String> paramCopy = new HashMap<>();
        // Copying keeps the caller's map unchanged; external parameters merged next override equal
        // keys.
        paramCopy.putAll(parameters);
        
        // Außerdem werden die externen Parameter gelesen.
        paramCopy.putAll(this.readExtParams());

        // Evalauate if we should save the parameters
        if (!this.shouldSave(paramCopy)) {
            return;
        }
        
        // Only Extract values we may want to display
        Map<String, String> current = this.extractSearchParameters(paramCopy);

        // sanity check
        if (current.isEmpty()) {
            // Reached when no kept key has a non-empty value.
            LOGGER.debug("no search parameters found from [" + paramCopy.toString() + "]");
            return;
        }

        // get parameter set if we already have them
        Map<String, String> found = this.findParameterSet(current);

        // parameter set is already there, remove it to put it at the top of the list
        if (found != null) {
            // Removing the equal set first means re-running a search moves it to the front rather
            // than storing it twice.
            this.items.remove(found);
        }

        // add them
        this.addItem(current);
    }

    /**
     * Returns only external parameters that have a value; a null key list yields an empty map.
     */
    private HashMap<String, String> readExtParams() {
    	/*
    	 * Reads the values of the configured external parameters; empty values are skipped.
    	 */
    	HashMap<String,String> keyValueParams = new HashMap<String,String>();
    	
    	if (this.extKeys != null) {
	    	for (String extKey : this.extKeys) {
	    		String value = this.getParam(extKey);
	    		if (!StringUtil.isNullOrEmpty(value)) {
	    			keyValueParams.put(extKey, value);
	    		}
	    	}
    	}
    	
		return keyValueParams;
	}

	/**
	 * Looks up a display value in three steps: the exact key, then all keys sharing the
	 * parameter's field name, then all keys in its group if the earlier steps gave nothing or an
	 * empty string. An empty outcome becomes a dash, and the result is passed through a
	 * SearchReplaceFromConfig built for PROPERTY_PREFIX plus the parameter name.
	 */
	@Override
	public String getPropertyValue(Map<String,String> fromItem, String parameterName) {
        LOGGER.debug("retrieving value for " + parameterName);
        String result = null;

        // try with just parameter name
        if (fromItem.containsKey(parameterName)) {
            LOGGER.debug("parameter " + parameterName + " found in map with value:" + fromItem.get(parameterName));
            result = fromItem.get(parameterName);
        } else {
            // try if we find a field name
            result = this.tryGetPropertyValueByFieldName(fromItem, parameterName);
        }

        // Also reached when the exact key exists with an empty value, so an empty direct hit still
        // falls back to the group.
        if (result == null || result.isEmpty()) {
            // try if we find group
            result = this.tryGetPropertyValueByFieldGroup(fromItem, parameterName);
        } else {
            LOGGER.debug("parameter " + parameterName + " is field name with value:" + result);
        }

        if (result != null && !result.isEmpty()) {
            LOGGER.debug("parameter " + parameterName + " is group with value:" + result);
        // found nothing, return default
        } else if (result == null || result.isEmpty()) {
            result = EMPTYVALUE;
        }

        SearchReplaceFromConfig repConf = new SearchReplaceFromConfig(this.getConfiguration(), PROPERTY_PREFIX + parameterName);

        return repConf.replaceOnString(result);
    }

    /**
     * Collects every non-empty value whose key has the same field name as parameterName, mapping
     * each through FIELDNAMEMAPPINGKEY with the raw value as default. For example, value dark red
     * of field color looks up mapping.color.dark_red. Values are joined in HashMap key order,
     * which is not fixed. Returns null on null or empty input, on no field name, or when no values
     * are found.
     */
    protected String tryGetPropertyValueByFieldName(Map<String,String> fromItem, String parameterName) {
        if (fromItem == null || parameterName == null || parameterName.isEmpty()) {
            return null;
        }

        String fieldName = this.parameterHelper.extractFieldName(parameterName);

        if (fieldName == null || fieldName.isEmpty()) {
            return null;
        }

        // collect all
        StringBuilder result = new StringBuilder();
        for (String parameterKey : fromItem.keySet()) {
            if (fieldName.equals(this.parameterHelper.extractFieldName(parameterKey))) {
                String value = fromItem.get(parameterKey);
                if (value != null && !value.isEmpty()) {
                    if (result.length() > 0) {
                        result.append(MULTIDELIMITER);
                    }
                    result.append(this.getConfiguration().getString(MessageFormat.format(FIELDNAMEMAPPINGKEY, fieldName, value.replace(' ', '_')), value) );
                }
            }
        }

        if (result.length() == 0) {
            return null;
        } else {
            return result.toString();
        }
    }

    /**
     * Works like the field-name lookup, but matches keys in the same group as parameterName and
     * skips keys without a group or field name; each value is mapped by its own key's field name.
     */
    protected String tryGetPropertyValueByFieldGroup(Map<String,String> fromItem, String parameterName) {
        if (fromItem == null || parameterName == null || parameterName.isEmpty()) {
            return null;
        }

        String groupName = this.parameterHelper.findGroup(parameterName);

        if (groupName == null || groupName.isEmpty()) {
            return null;
        }

        // collect all
        StringBuilder result = new StringBuilder();
        for (String parameterKey : fromItem.keySet()) {
            String currentGroup = this.parameterHelper.findGroup(parameterKey);

            if (currentGroup == null || currentGroup.isEmpty()) {
                continue;
            }

            String currentField = this.parameterHelper.extractFieldName(parameterKey);

            if (currentField == null || currentField.isEmpty()) {
                continue;
            }

            if (groupName.equals(currentGroup)) {
                String value = fromItem.get(parameterKey);
                if (value != null && !value.isEmpty()) {
                    if (result.length() > 0) {
                        result.append(MULTIDELIMITER);
                    }
                    result.append(this.getConfiguration().getString(MessageFormat.format(FIELDNAMEMAPPINGKEY, currentField, value.replace(' ', '_')), value) );
                }
            }
        }

        if (result.length() == 0) {
            return null;
        } else {
            return result.toString();
        }
    }


    /**
     * Logs an error and refuses when maxEntries is zero or no enabling parameter is configured;
     * otherwise saves if any enabling parameter is present as a key, even with an empty value.
     */
    protected boolean shouldSave(Map<String,String> parameters) {
        if (this.maxEntries == 0 || this.enableForParameter == null || this.enableForParameter.isEmpty()) {
            LOGGER.error(
                    "configuration is incorrect: max entries: " + this.maxEntries +
                    " (should be > 0), enable parammeter:" + this.enableForParameter +
                    " (should be not empty)");
            return false;
        }

        for (String parameter : this.enableForParameter) {
            if (parameters.containsKey(parameter)) {
                LOGGER.debug("parameters [" + parameters.toString() + "] will be cached (" + parameter + " found)");
                return true;
            }
        }

        return false;
    }

    /**
     * Keeps search, extendedSearch, helper-recognised extended parameters and configured
     * additional ones, dropping empty values; e.g. {search: x, page: 2} becomes {search: x} unless
     * page is an additional parameter.
     */
    protected Map<String, String> extractSearchParameters(Map<String, String> parameters) {
        Map<String, String> current = new HashMap<>();

        for (String key: parameters.keySet()) {
            if ((
                	"search".equals(key) ||
                	"extendedSearch".equals(key) ||
                	this.parameterHelper.isExtendedParameter(key) ||
                    this.additionalParameters.contains(key)
                ) &&
                !parameters.get(key).isEmpty()) {
                current.put(key, parameters.get(key));
            }
        }

        return current;
    }

    /**
     * Map equality compares all keys and values, so a set differing in any value counts as new.
     */
    protected Map<String,String> findParameterSet(Map<String,String> searchParameters) {
        for (Map<String,String> saved: this.items) {
            if (saved.equals(searchParameters)) {
                return saved;
            }
        }

        return null;
    }

    /**
     * Drops entries from the end until there is room, then inserts at the front; with maxEntries 3
     * and three items, the oldest goes and the size stays 3.
     */
    private void addItem(Map<String,String> item) {
        // limit entries
        while (this.items.size() >= this.maxEntries) {
            this.items.remove(this.items.size()-1);
        }

        this.items.add(0, item);
    }

	@Override
	public int getMaxEntries() {
		return this.maxEntries;
	}

	@Override
	public int getMaxDisplayedEntries() {
		return this.maxDisplayedEntries;
	}

	/**
	 * Builds label: value pairs joined by commas for entries with a non-blank label and value that
	 * are not the literal true or false. The label comes from the displayEntry map or the raw key.
	 * The value is replaced in turn by the displayEntryValue map, the key-specific value map, and
	 * a display mapping under fq= plus the value. Example: {search: foo, facet: true} with label
	 * search to Query gives Query: foo. No label map gives an empty string.
	 */
	@Override
	public String displayEntry(Map<String, String> item) {
		// Konfiguration for the display of this entry
		Map<String, String> keyConf = 
				this.getConfiguration().getStringMap(DISPLAYENTRYKEY);
		Map<String, String> valueConf =
				this.getConfiguration().getStringMap(DISPLAYENTRYVALUE);
		
		StringBuilder sb = new StringBuilder();
		
		if (keyConf != null) {
			String key = null;
			String value = null;
			boolean isBool = false;
			boolean printed = false;
			
			for (Iterator<Map.Entry<String, String>> it = item.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String,String> entry = it.next();
				key = (keyConf.containsKey(entry.getKey())) ? 
						keyConf.get(entry.getKey()) :
						entry.getKey();
				
				// Boolean flags are never shown.
				isBool = "true".equals(entry.getValue()) || "false".equals(entry.getValue());
				if (StringUtil.isNullOrEmpty(key, true) || StringUtil.isNullOrEmpty(entry.getValue(), true) || isBool) {
					// Simply ignore the entry.
					continue;
				}
				
				// This map swaps the whole value for the key whatever it was; the key-specific map
				// below then translates particular values.
				value = (valueConf.containsKey(entry.getKey())) ?
						valueConf.get(entry.getKey()) :
						entry.getValue();
				
				// Value specific mapping for this key
				Map<String, String> valueConfKeySpecific = 
						this.getConfiguration().getStringMap(DISPLAYENTRYVALUE + '.'  + entry.getKey());
				if (valueConfKeySpecific.containsKey(value)) {
					value = valueConfKeySpecific.get(value);
				}
				
				// The separator goes before every printed entry except the first, so skipped
				// entries leave no stray commas.
				if (printed) {
					sb.append(", ");
				}
				
				// Map filter values to their display names
				String displayMappingKey = "fq=" + value;
				// Applied last, so it sees the value after both configured value mappings.
				if (this.displayMappings.containsKey(displayMappingKey)) {
					value = this.displayMappings.get(displayMappingKey);
				}
				
				// Build the string
				sb.append(key + ": " + value);
				
				printed = true;
			}
		}
		
		return sb.toString();
	}

	@Override
	public void addDisplayMapping(String key, String value) {
		// A later call with the same key replaces the earlier value; displayEntry reads these
		// under keys of the form fq= plus a value.
		this.displayMappings.put(key, value);
	}
}
