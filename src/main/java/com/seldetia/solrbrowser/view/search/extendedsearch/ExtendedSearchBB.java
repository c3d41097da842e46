package com.seldetia.solrbrowser.view.search.extendedsearch;

import com.seldetia.solrbrowser.control.search.extendedsearch.ExtendedSearchController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.faces.context.FacesContext;
import javax.faces.event.AjaxBehaviorEvent;

/**
 * ExtendedSearchBB: View-Backing-Bean for extendedSearch
 */
public class ExtendedSearchBB {

    private ExtendedSearchController controller; // controller

    private String propertyPrefix;

    private int minLength;

    private List<String> keywordsValues;

    @PostConstruct
    public void init() {
        // Reset on each construction so a fresh bean never holds old keywords.
        keywordsValues = new ArrayList<>();
        // Without a prefix the class name is used; a dot is appended if missing so keys read as
        // prefix + "MIN_LENGTH".
        if (propertyPrefix == null) {
            propertyPrefix = getClass().getName() + ".";
        } else if (!propertyPrefix.endsWith(".")) {
            propertyPrefix = propertyPrefix + ".";
        }

        // Missing key gives 0, so any non-null input is passed on.
        minLength = controller.getConfiguration().getInt(
            propertyPrefix + "MIN_LENGTH", 0);
    }

    /**
     * returns the keywords for a input term
     * @return the keywords for a input term
     */
    public Map<String, String> getKeywordsList() {
        return controller.getKeywords();
    }

    /**
     * initializes the keywords
     * @param event an event (fired by the ajax triggered action)
     */
    public void initKeywords(AjaxBehaviorEvent event) {
        controller.initKeywords();
    }

    /**
     * passes the input term and the chosen keywords of the request
     */
    public void execute() {
        FacesContext context = FacesContext.getCurrentInstance();
        Map<String, String> params = context.getExternalContext()
            .getRequestParameterMap();

        String inputValue = params.get("inputTerm");

        // Shorter inputs are ignored, e.g. with MIN_LENGTH 3 the term "ab" is not passed.
        if (inputValue != null && inputValue.length() >= minLength) {
            controller.passCurrentInput(inputValue);
        }

        String joinedKeywords = params.get("keywords");

        if (joinedKeywords != null) {
            // Keywords arrive joined by "###", e.g. "a###b" gives [a, b]; a missing parameter
            // keeps the previous list.
            String[] keywords = joinedKeywords.split("###");
            // The list is fixed-size, so later add or remove on it throws.
            keywordsValues = Arrays.asList(keywords);
        }
    }

    public List<String> getKeywordsValues() {
        return keywordsValues;
    }

    public void setKeywordsValues(List<String> keywordsValues) {
        this.keywordsValues = keywordsValues;
    }

    /**
     * sets the controller
     * @param controller the controller
     */
    public void setController(ExtendedSearchController controller) {
        this.controller = controller;
    }

    public void setPropertyPrefix(String propertyPrefix) {
        this.propertyPrefix = propertyPrefix;
    }

}
