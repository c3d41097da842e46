package com.seldetia.solrbrowser.control.ajaxToggle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Controller class for pages that needs state S < s1, s2, ..., sn > at runtime and keeps this state as key/value
 * strings. It as well supports persistent values that will not be reset between various search GUIs
 * without explicitely going through preRenderView-method.  
 */

public class PersistentToggleController extends AjaxToggleController {

	/** 
	 * Key which values should be persistent between pages (as long as the controller is plugged into these pages
	 * and not removed explicitely). 
	 */
	private Set <String> persistentKeys;
	
	/**
	 * Values that are persistent in this controller. When the getter is called, it is first checked if the value
	 * is saved for a persistent key, and if not on the (temporary, page-related) render values. 
	 */
	private Map <String, String> persistentMap;
	
    /**
     * (Re)initialization method.
     */
    @Override
    protected void init() {
        this.renderValues = new HashMap<String, String>();
        this.persistentKeys = new HashSet<String>();
        this.persistentMap = new HashMap<String, String>();
        loadDefaults();
        this.initialized = true;
    }
    
    /** 
     * Loads the default values for the controller from the configuration (for a persistent key only while it
     * holds no value). Additionally it loads also the keys for the persistent properties.  
     */
    private void loadDefaults () {
    	List <String> persistentKeys = getConfiguration().getList ("com.seldetia.solrbrowser.persistentToggle.keys");
    	if (persistentKeys != null && !persistentKeys.isEmpty()) {
    		for (String key : persistentKeys) {
    			this.persistentKeys.add(key);
    		}
    	}
    	// get list of keys
        List<String> defaults = getConfiguration().getList("com.seldetia.solrbrowser.ajaxtoggle.default");
        
        if (defaults != null && !defaults.isEmpty()) {
            for (String kvpair : defaults) {
                String[] keyvalue = kvpair.split("\\|");
                if (this.persistentKeys.contains(keyvalue[0])) {
                	this.persistentMap.putIfAbsent(keyvalue[0], keyvalue[1]);	
                }
                else {
                    this.renderValues.put(keyvalue[0], keyvalue[1]);	
                }
            }
        }
    }
    

    /**
     * Returns true if the logic key name is registered and stored with provided value string.<br>
     * Is needed / used to define / switch visibility of gui elements. It uses the distinction between
     * persistent keys and others.
     * 
     * @param key name of given logic ajax toggle key
     * @param value the value to compare
     * 
     * @return boolean true if key is ajax toggle key and its stored value string == param value string
     * 
     * @see com.seldetia.solrbrowser.control.ajaxToggle.AjaxToggleController#checkRenderValue(java.lang.String, java.lang.String)
     */
    @Override
    public boolean checkRenderValue(String key, String value) {

        if (!this.initialized) {
            init();
        }

        if (this.persistentMap.containsKey(key) && this.persistentMap.get(key).equals(value)) {
        	return true;
        }        
        else if (this.renderValues.containsKey(key) && this.renderValues.get(key).equals(value)) {
            return true;
        }
        else {
            return false;
        }
    }
    
    
    /**
     * Returns true if the logic key is registered and stored value is boolean.<br>
     * Is used to define / switch visibility of gui elements, if string is not compared,<br>
     * think do key returns true or false --> none value comparing needs. It uses the distinction between
     * persistent keys and others.
     * 
     * @param key to where status value is stored
     * 
     * @return boolean if true then it's value != false --> success, or false key not found else & val not bool
     * 
     * @see com.seldetia.solrbrowser.control.ajaxToggle.AjaxToggleController#checkRenderValue(java.lang.String)
     */
    @Override
    public boolean checkRenderValue(String key) {

        if (!this.initialized) {
            init();
        }
        if (this.persistentMap.containsKey(key)) {
            return Boolean.parseBoolean(this.persistentMap.get(key));
        }
        else if (this.renderValues.containsKey(key)) {
            return Boolean.parseBoolean(this.renderValues.get(key));
        }
        else {
            return false;
        }
    }


    /**
     * Gets the render value. It uses the distinction between persistent keys and others.
     * 
     * @param key name of key to get value for, can be null
     * 
     * @return the value for given key or emptystring in case of error
     * 
     * @see com.seldetia.solrbrowser.control.ajaxToggle.AjaxToggleController#getRenderValue(java.lang.String)
     */
    @Override
    public String getRenderValue(String key) {

        if (!this.initialized) {
            init();
        }
        if (this.persistentMap.containsKey(key)) {
            return this.persistentMap.get(key);
        }
        return super.getRenderValue(key);
    }


    /**
     * Checks whether the given key is set to a value other than false. It uses the distinction between
     * persistent keys and others.
     * 
     * @param key, which is checked for existence and value != false --> return true.
     * 
     * @return true if the key exists and its value is not false
     * 
     * @see com.seldetia.solrbrowser.control.ajaxToggle.AjaxToggleController#isRenderKey(java.lang.String)
     */
    @Override
    public boolean isRenderKey(String key) {

        if (!this.initialized) {
            init();
        }
        if (this.persistentMap.containsKey(key)) {
            return !this.persistentMap.get(key).contentEquals("false");
        }
        return super.isRenderKey(key);
    }

    
    /**
     * Sets the value which belongs to the given key name into the map of logic ajax choice strings for toggling on gui
     * elements (panels). It uses the distinction between keys that should be stored persistent, or otherwise
     * in the normal temporary storage.  
     * 
     * @param key name of key to where set the logic value
     * @param value logic to store
     * 
     * @see com.seldetia.solrbrowser.control.ajaxToggle.AjaxToggleController#setRenderValue(java.lang.String, java.lang.String)
     */
	@Override
	public void setRenderValue(String key, String value) {

        if (!this.initialized) {
            init();
        }

        Map <String, String> mapToUse = this.persistentKeys.contains(key) ? this.persistentMap : this.renderValues;
        
        if (value == null || value.equals("null")) {
            if (mapToUse.containsKey(key)) {
            	mapToUse.remove(key);
            }
        }
        else {
            mapToUse.put(key, value);
        }
	}
    
    
    /**
     * Reset the not-persistent values at the start of a new GUI.
     * 
     * @see com.seldetia.solrbrowser.control.ajaxToggle.AjaxToggleController#preRenderView()
     */
    @Override
    public void preRenderView() {
    	if (!this.initialized) {
    		this.init();
    	}
    	this.renderValues.clear();
    	this.loadDefaults();
    }
}
