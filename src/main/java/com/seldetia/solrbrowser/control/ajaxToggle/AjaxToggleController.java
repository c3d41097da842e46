package com.seldetia.solrbrowser.control.ajaxToggle;

import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;

/**
 * Controller class for pages that needs state S < s1, s2, ..., sn > at runtime and keeps this state as key/value
 * strings.
 * 
 */

public class AjaxToggleController extends Controller {

    /** maps key logic string to saved value string. */
    protected Map<String, String> renderValues;

    /** Bool for indication lazy inits. */
    protected boolean initialized = false;


    /* ********************** worker ******************** */

    /**
     * (Re)initialization method.
     */
    protected void init() {
        // A new map replaces the old one, so calling init again drops every value set since and
        // restores only the defaults.
        renderValues = new HashMap<String, String>();
        loadDefaults();
        // Set only after the defaults have loaded; if loadDefaults throws, the next accessor
        // retries init.
        initialized = true;
    }


    /**
     * Returns true if the logic key name is registered and stored with provided value string.<br>
     * Is needed / used to define / switch visibility of gui elements.
     * 
     * @param key name of given logic ajax toggle key
     * @param value the value to compare
     * 
     * @return boolean true if key is ajax toggle key and its stored value string == param value string
     */
    public boolean checkRenderValue(String key, String value) {
        if (!this.initialized) {
            init();
        }

        // Exact, case-sensitive comparison; a null value never matches.
        if (renderValues.containsKey(key) && renderValues.get(key).equals(value)) {
            return true;
        }
        else {
            return false;
        }
    }


    /**
     * Returns true if the logic key is registered and stored value is boolean.<br>
     * Is used to define / switch visibility of gui elements, if string is not compared,<br>
     * think do key returns true or false --> none value comparing needs.
     * 
     * @param key to where status value is stored
     * 
     * @return boolean if true then it's value != false --> success, or false key not found else & val not bool
     */
    public boolean checkRenderValue(String key) {
        if (!this.initialized) {
            init();
        }

        // parseBoolean ignores case, so "TRUE" counts as true; any other text, such as "yes", is
        // false.
        if (renderValues.containsKey(key) && Boolean.parseBoolean(renderValues.get(key))) {
            return true;
        }
        else {
            return false;
        }
    }


    /**
     * Loads default values, which are defined in default key_value string.
     * 
     * @see com.seldetia.solrbrowser.control.Controller#getConfiguration()
     */
    private void loadDefaults() {
        // get list of keys
        List<String> defaults = getConfiguration().getList("com.seldetia.solrbrowser.ajaxtoggle.default");

        for (String kvpair : defaults) {
            // Entries have the form "key|value"; the pipe is escaped because split takes a regex.
            // In "a|b|c" only "b" is kept, and an entry without a pipe throws
            // ArrayIndexOutOfBoundsException.
            String[] keyvalue = kvpair.split("\\|");

            // A later default with the same key replaces the earlier one.
            renderValues.put(keyvalue[0], keyvalue[1]);
        }
    }


    /**
     * Updates renderValue with the renderkey to decide which component is shown.
     * 
     * @param key the key
     */
    private void updateRenderValue(String key) {
        String value = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap()
                .get(key);

        // A missing parameter, or the literal text "null", leaves the map unchanged.
        if (value == null || value.equals("null")) {
            return;
        }
        else {
            if (renderValues.containsKey(key) && (value.equals("true") || value.equals("false"))) {
                renderValues.put(key, String.valueOf(Boolean.parseBoolean(renderValues.get(key))));
            }
            else {
                renderValues.put(key, value);
            }
        }
    }


    /**
     * Sets the value which belongs to the given key name into the map of logic ajax choice strings for toggling on gui
     * elements (panels).
     * 
     * @param key name of key to where set the logic value
     * @param value logic to store
     * 
     * @see AjaxToggleController#renderValues
     */
    public void setRenderValue(String key, String value) {
        if (!this.initialized) {
            init();
        }

        // The text "null" is treated like null, so either removes the key rather than storing it.
        if (value == null || value.equals("null")) {
            if (renderValues.containsKey(key)) {
                renderValues.remove(key);
            }
        }
        else {
            renderValues.put(key, value);
        }
    }


    /**
     * For sub classes.
     */
    public void preRenderView() {

    }


    /**
     * Gets the render value.
     * 
     * @param key name of key to get value for, can be null
     * 
     * @return the value for given key or emptystring in case of error
     */
    public String getRenderValue(String key) {
        if (!this.initialized) {
            init();
        }
        String val = null;
        if (renderValues.containsKey(key)) {
            val = renderValues.get(key);
        }
        // A missing key and a stored empty string both come back as "".
        return StringUtil.isNullOrEmpty(val) ? "" : val;
    }


    /**
     * Checks whether the given key is set to a value other than false. <br>
     * 
     * @param key, which is checked for existence and value != false --> return true.
     * 
     * @return true if the key exists and its value is not false
     */
    public boolean isRenderKey(String key) {
        if (!this.initialized) {
            init();
        }
        if (!StringUtil.isNullOrEmpty(key)) {
            String v = this.renderValues.get(key);
            // Looser than checkRenderValue(key): any value other than exactly "false", such as
            // "yes" or "FALSE", counts as set.
            if (v != null && !v.contentEquals("false")) {
                return true;
            }
        }
        return false;
    }

}
