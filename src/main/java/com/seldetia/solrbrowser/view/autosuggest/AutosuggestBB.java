package com.seldetia.solrbrowser.view.autosuggest;

/**
 * Always returns an empty string as its JSON.
 */
public class AutosuggestBB {

    public AutosuggestBB() {
    }

    public String getAutoSuggestAsJson() {
        return "";
    }
}
