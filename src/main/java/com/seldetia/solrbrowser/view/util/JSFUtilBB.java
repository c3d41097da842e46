package com.seldetia.solrbrowser.view.util;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

/**
 * make JSFUtil (partually) replaceable
 *
 */
public class JSFUtilBB {

    /**
     * checks if the current JSF page is one of all those in pages
     *
     * @param pages
     *            the pages to check. Make sure to check for full page title
     *            (filename + .jsf) containing String
     * @return if current page is one of pages
     */
    public boolean isCurrentPageOneOf(String... pages) {
        // Needs an active FacesContext; called outside a JSF request this fails.
        HttpServletRequest currentRequest = (HttpServletRequest) FacesContext
                .getCurrentInstance().getExternalContext().getRequest();
        String view = currentRequest.getServletPath();
        List<String> toMatch = Arrays.asList(pages);
        // Matches by suffix of the servlet path, so "list.jsf" also matches
        // "/xhtml/pricelist.jsf".
        return toMatch.stream().anyMatch(view::endsWith);
    }

    /**
     * checks if the current JSF page is one of all those in pages
     *
     * @param page
     *            the page to check. Make sure to check for full page title
     *            (filename + .jsf) containing String
     * @return if current page is one of pages
     */
    public boolean isCurrentPage(String page) {
        return isCurrentPageOneOf(page);
    }

    /**
     * checks if the current JSF page is not one of all those in pages
     *
     * @param pages
     *            the pages to check. Make sure to check for full page title
     *            (filename + .jsf) containing String
     * @return if current page is not one of pages
     */
    public boolean currentPageNotOneOf(String... pages) {
        return !isCurrentPageOneOf(pages);
    }

    /**
     * The path is resolved relative to the server's working directory when not absolute.
     */
    public boolean fileExists(String filePath) {
        return new File(filePath).exists();
    }
}
