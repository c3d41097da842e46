/*
 * Renders autosuggest results as HTML fragments built from configured templates. refresh reads the
 * search parameter, asks the controller for suggestions and passes the resulting items to
 * setItems, which also records whether any item is a facet. Templates, placeholder tokens and the
 * count flag load lazily, once, in init; this requires the injected controller to also be a
 * Controller. getRenderSuggest emits non-facet items up to the render limit. getRenderFacets emits
 * facet entries and some of the items that follow them. Both methods fill the placeholders with
 * the HTML-escaped label and link.
 */
package com.seldetia.solrbrowser.view.autosuggest;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.Controller;
import com.seldetia.solrbrowser.control.autosuggest.structured.IStructuredAutosuggestController;
import com.seldetia.solrbrowser.model.autosuggest.IAutosuggestItem;
import com.seldetia.solrbrowser.util.impl.FileUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.logging.log4j.MarkerManager;

public class StructuredAutosuggestBB {

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(StructuredAutosuggestBB.class);

    private boolean containsFacets = false;
    /**
     * Makes init read configuration and template files only once per instance. It is set before
     * loading, so a failure partway through is not retried.
     */
    private boolean init = false;

    private IStructuredAutosuggestController structuredAutosuggestController;

    private List<IAutosuggestItem> items;
    private String tmplFacet;
    private String tmplDocument;
    private String tmplSuggest;
    private String placeHolderLabel;
    private String placeHolderLink;
    /**
     * Kept as the default when suggest.render.count is missing from configuration.
     */
    private boolean renderCount = true;

    public StructuredAutosuggestBB() {
    }

    public IStructuredAutosuggestController getStructuredAutosuggestController() {
        return structuredAutosuggestController;
    }

    public void setStructuredAutosuggestController(final IStructuredAutosuggestController structuredAutosuggestController) {
        this.structuredAutosuggestController = structuredAutosuggestController;
    }

    public boolean getContainsFacets() {
        init();
        return containsFacets;
    }

    public List<IAutosuggestItem> getItems() {
        return items;
    }

    public void setItems(final List<IAutosuggestItem> items) {
        long start = System.currentTimeMillis();
        // Copies the items into a fresh list and resets containsFacets, so each call reflects only
        // the given items.
        this.items = new ArrayList<IAutosuggestItem>();
        this.containsFacets = false;
        for (IAutosuggestItem item : items) {
            this.items.add(item);
            if (item.getIsFacet()) {
                this.containsFacets = true;
            }
        }
        LOGGER.debug(MarkerManager.getMarker("PERFORMANCE"), (System.currentTimeMillis() - start) + "ms" + " to setItems");
    }

    private void init() {
        if (!init) {
            init = true;
            Controller ctrl = ((Controller)this.getStructuredAutosuggestController());
            String fileTmplDocument = ctrl.getConfiguration().getString("suggest.template.document");
            this.tmplDocument = FileUtil.getFileContent(fileTmplDocument);
            String fileTmplFacet = ctrl.getConfiguration().getString("suggest.template.facet");
            this.tmplFacet = FileUtil.getFileContent(fileTmplFacet);
            String fileTmplSuggest = ctrl.getConfiguration().getString("suggest.template.suggest");
            this.tmplSuggest = FileUtil.getFileContent(fileTmplSuggest);
            // Placeholders default to %LABEL% and %LINK%. fillTemplate uses them as regular
            // expressions.
            this.placeHolderLabel = ctrl.getConfiguration().getString("placeholder.label", "%LABEL%");
            this.placeHolderLink = ctrl.getConfiguration().getString("placeholder.link", "%LINK%");
            this.renderCount = ((Controller)this.getStructuredAutosuggestController()).getConfiguration().getBoolean("suggest.render.count", renderCount);
        }
    }

    public String getRenderSuggest() {
        init();
        long start = System.currentTimeMillis();
        // items must already be set by refresh or setItems, because the loop reads its size.
        StringBuffer content = new StringBuffer();
        // The limit counts item positions, not rendered entries, so facets within the first
        // getRenderLimit() items use up slots without emitting anything. For example, a limit of 5
        // with items 0 and 2 as facets yields at most 3 suggestions.
        for (int i = 0; i < Math.min(this.getRenderLimit(), this.items.size()); i++) {
            IAutosuggestItem item = this.items.get(i);
            String tmpl = "";
            String label = item.getTitle();
            String link = item.getLink();
            if (!item.getIsFacet()) {
                tmpl = new String(this.tmplSuggest);
                content.append(fillTemplate(tmpl, label, link));
            }
        }
        LOGGER.debug(MarkerManager.getMarker("PERFORMANCE"), "render suggest time:" + (System.currentTimeMillis() - start));
        return content.toString();
    }

    public String getRenderFacets() {
        init();
        long start = System.currentTimeMillis();
        StringBuffer content = new StringBuffer();
        IAutosuggestItem last = null;
        for (IAutosuggestItem item : this.items) {
            String tmpl = "";
            String label = item.getTitle();
            String link = item.getLink();
            if (item.getIsFacet()) {
                if (-1 < item.getFacetCount() ) {
                    tmpl = new String(this.tmplFacet);
                    if (this.renderCount) {
                        label = label + " (" + item.getFacetCount() + ")";
                    }
                } else if (last != null && last.getIsFacet() && last.getFacetCount() <= this.getStructuredAutosuggestController().getDocumentRenderLimit()) {
                    tmpl = new String(this.tmplDocument);
                }
                // tmpl stays empty when neither branch applies, and the item is then left out.
                if (!StringUtil.isNullOrEmpty(tmpl, true)) {
                    content.append(fillTemplate(tmpl, label, link));
                }
            }
            // last moves forward only on items whose count is above -1, so a run of lower-count
            // items is compared against the same earlier item.
            if( -1 < item.getFacetCount()) {
                last = item;
            }
        }
        LOGGER.debug(MarkerManager.getMarker("PERFORMANCE"), "render facets time:" + (System.currentTimeMillis() - start));
        return content.toString();
    }

    public void refresh() {
        long start = System.currentTimeMillis();
        Controller ctrl = ((Controller)this.getStructuredAutosuggestController());
        String parameter = ctrl.getParam("search");
        // getSuggestions is called with an empty prefix, and the items are read back from the
        // controller afterward, so the two calls must run in this order.
        String autosuggestPrefix = "";
        this.getStructuredAutosuggestController().getSuggestions(parameter, autosuggestPrefix);
        this.setItems(this.getStructuredAutosuggestController().getAutosuggestItems());
        LOGGER.debug(MarkerManager.getMarker("PERFORMANCE"), "suggest time:" + (System.currentTimeMillis() - start));
    }

    public boolean getIsEmpty() {
        // True both before any refresh and for an empty result.
        return (this.items == null || this.items.size() == 0);
    }

    private String fillTemplate(String tmpl, String label, String link) {
        // The label and link are HTML-escaped, then passed through quoteReplacement so that '$'
        // and '\' are inserted literally rather than read as group references.
        return tmpl.replaceAll(this.placeHolderLabel, Matcher.quoteReplacement(StringEscapeUtils.escapeHtml(label)))
                .replaceAll(this.placeHolderLink, Matcher.quoteReplacement(StringEscapeUtils.escapeHtml(link)));
    }

    public int getRenderLimit() {
        return this.getStructuredAutosuggestController().getRenderLimit();
    }

}
