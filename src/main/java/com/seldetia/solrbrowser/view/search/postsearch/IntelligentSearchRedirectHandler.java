/*
 * After a search, sends the user straight to the document page when a single hit qualifies. It
 * reads the regular and intelligent results from the model facade and lets getSingleHit choose the
 * hit. It redirects only when the TOPHITS_REDIRECT_ON_SINGLEHIT entry and the redirectHit
 * parameter are both true. The hit's src id must end in .html or .pdf and must pass the DISPLAY
 * check when an auth controller is set. The URL then gets the encoded id and, where present, the
 * alias, highlighting term, latest flag and page field.
 */
package com.seldetia.solrbrowser.view.search.postsearch;

import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.model.intelligentsearch.IntelligentSearchResponse;
import com.seldetia.solrbrowser.model.query.SHIHitItem;
import com.seldetia.solrbrowser.model.query.SHIQueryResults;
import com.seldetia.solrbrowser.newauth.control.authenticate.DocAuthAction;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.io.IOException;
import java.net.URLEncoder;

import javax.faces.context.FacesContext;

/**
 * IntelligentSearchRedirectHandler: redirects for Intelligent search to document page by option
 */
public class IntelligentSearchRedirectHandler implements
    ISearchPostProcessor {

    private IAuthController authController;

    /**
     * Prefix for each config entry read in process; the default is "class " plus the full class
     * name.
     */
    private String propertyPrefix = IntelligentSearchRedirectHandler.class
        .toString();

    @Override
    public void process(ModelFacade modelFacade) {
        IConfigurationServiceProvider config = modelFacade.getConfiguration();
        SHIQueryResults results = modelFacade.getCurrentResponse();
        IntelligentSearchResponse isResponse = modelFacade
            .getCurrentIntelligentSearchResponse();

        SHIQueryResults isResults = null;
        if (isResponse != null) {
            isResults = isResponse.getResults();
        }

        // When true, a lone regular hit may also redirect, not only a lone intelligent one.
        boolean redirectOnRegular = config.getBooleanEntry(propertyPrefix,
            PropertieEntry.TOPHITS_REDIRECT_ON_REGULAR_SINGLEHIT);

        SHIHitItem singleHit = getSingleHit(results, isResults,
            redirectOnRegular);

        boolean redirectHit = config.getBooleanEntry(propertyPrefix,
            PropertieEntry.TOPHITS_REDIRECT_ON_SINGLEHIT);

        // Both the config flag and the redirectHit request parameter must be true, and a missing
        // parameter counts as false.
        if (redirectHit) {
            redirectHit = StringUtil.getBoolean(
                modelFacade.getParam("redirectHit"), false);
        }

        if (singleHit != null && redirectHit == true) {
            FacesContext ctx = FacesContext.getCurrentInstance();
            if (ctx != null) {
                String target = config.getString("default.documentpage",
                    "document.jsf");
                String docId = singleHit.getFirstValue("src").toString();

                // Only ids ending in .html or .pdf redirect; an id ending in .docx, for example,
                // keeps the user on the result page.
                if (StringUtil.isNullOrEmpty(docId, true)
                    || !isRedirectTarget(docId)) {
                    return;
                }

                // When no auth controller is set, the DISPLAY check is skipped.
                if (authController == null
                    || authController.authorize(DocAuthAction.DISPLAY, docId)) {
                    try {
                        String altPathEncoding = config.getStringEntry(
                            propertyPrefix,
                            PropertieEntry.RESOURCE_SERVLET_ALT_PATH_ENCODING);

                        // Encodes the id with the alternative path encoding when one is configured,
                        // else as UTF-8.
                        docId = StringUtil.urlEncode(docId, StringUtil.isNullOrEmpty(altPathEncoding)
                            ? "UTF-8" : altPathEncoding, true);
                        // With the default target this gives document.jsf?docId=<encoded id>, and
                        // later parts are appended with &.
                        String redirect = target + "?docId=" + docId;
                        if (singleHit.getFirstValue("aliasChain") != null
                            && !StringUtil.isNullOrEmpty(singleHit.getFirstValue(
                            "aliasChain").toString(), true)) {
                            String aliasChain = singleHit
                                .getFirstValue("aliasChain").toString();
                            // Keeps the part after the last slash, so a/b/c gives alias=c; with no
                            // slash, lastIndexOf returns -1 and the whole chain is kept.
                            redirect += "&alias="
                                + aliasChain.substring(aliasChain
                                    .lastIndexOf("/") + 1);
                        }

                        long isHitCount = isResults != null ? isResults
                            .getHitCount() : 0;
                        // A missing intelligent response counts as zero hits, so the search term
                        // is passed for highlighting only when the intelligent search found
                        // nothing.
                        if (!StringUtil.isNullOrEmpty(
                            modelFacade.getParam("search"), true)
                            && isHitCount == 0) {
                            redirect += "&highlightingTerm="
                                + URLEncoder.encode(modelFacade.getParam("search"),
                                    "UTF-8");
                        }

                        Object latest = singleHit.getFirstValue("latest");
                        if (latest != null) {
                            // The value is read as a boolean that defaults to true, so los=false
                            // is sent only when it reads as false.
                            if (!StringUtil
                                .getBoolean(latest.toString(), true)) {
                                redirect += "&los=false";
                            } else {
                                redirect += "&los=true";
                            }
                        }

                        String pageFieldToEnhance = config.getStringEntry(propertyPrefix,
                            PropertieEntry.SEARCH_EXTENDED_PAGE_FIELD_NAME);

                        // The name of the page field comes from config, and its value is appended
                        // only when it is present and not empty.
                        if (singleHit.getFirstValue(pageFieldToEnhance) != null
                                && !String.valueOf(singleHit.getFirstValue(pageFieldToEnhance)).isEmpty()) {
                            redirect += "&" + pageFieldToEnhance + "=" + singleHit.getFirstValue(pageFieldToEnhance);
                        }

                        ctx.getExternalContext().redirect(redirect);
                    } catch (IOException e) {
                        // redirect failed, stay on the result page
                    }
                }
            }
        }
    }

    private boolean isRedirectTarget(String docId) {
        return docId.endsWith(".html") || docId.endsWith(".pdf");
    }

    /**
     * Picks the hit to redirect to. A lone intelligent hit wins whatever the regular count, e.g.
     * intHits=1, hits=5. Otherwise, with redirectOnRegular, a total of one hit is taken from
     * whichever list holds it, e.g. hits=1, intHits=0. In every other case it returns null, e.g.
     * hits=2, intHits=0.
     */
    private SHIHitItem getSingleHit(SHIQueryResults results,
        SHIQueryResults intResults, boolean redirectOnRegular) {
        long hits = results != null ? results.getHitCount() : 0;
        long intHits = intResults != null ? intResults.getHitCount() : 0;

        if (intHits == 1) {
            return intResults.getHits().get(0);
        } else if (redirectOnRegular && (hits + intHits == 1)) {
            return results != null && results.getHitCount() == 1 ? results
                .getHits().get(0) : intResults.getHits().get(0);
        }
        return null;
    }

    public String getPropertyPrefix() {
        return propertyPrefix;
    }

    public void setPropertyPrefix(String propertyPrefix) {
        this.propertyPrefix = propertyPrefix;
    }

    public IAuthController getAuthController() {
        return authController;
    }

    public void setAuthController(IAuthController authController) {
        this.authController = authController;
    }
}
