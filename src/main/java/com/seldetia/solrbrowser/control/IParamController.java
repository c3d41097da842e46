package com.seldetia.solrbrowser.control;

import java.util.Map;

/**
 * Basic interface for controllers supporting controllers which handle the search history. Beside this it is
 * possible to handle "normal" user parameter from the user.
 *
 */
public interface IParamController {

    /**
     * Used by {@link ISearchController} or {@link ISuggestController} to fetch all relevant parameter for the search.
     * If needed parameter will be set before.
     *
     * @return All parameter/values used in the URL.
     */
    public Map<String, String> getParams();

    /**
     * Deliver the value of an function parameter.
     * If the parameter is not submitted an empty text is returned.
     *
     * @param key
     *            Parameter whose value is requested.
     * @return If URL has a parameter with <code>key</code> as name the parameter is returned. Otherwise an empty text.
     */
    public String getParam(String key);

    /**
     * Delivers function parameter of a saved search.
     *
     * @return Parameters of the saved search.
     */
    public Map<String, String> getSavedParams();

    /**
     * Deletes all function parameter from all search histories is necessary.
     */
    public void deleteAll();

    /**
     * Set a parameter and puts it to the "history" list.
     *
     * @param key
     * @param value
     */
    public void setParam(String key, String value);

    /**
     * Clean refresh flag.
     */
    public void updateDone();

}
