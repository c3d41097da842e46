/*
 * JSF backing bean that passes view requests through to a LayoutController, which holds the
 * template, boxes per row, navbar and current box. The Ajax handlers read request parameters, map
 * the root alias through the navbar, set the tree controller's prefix and root, record
 * "boxtype|root" as the active navbar entry and then switch the current box. onDoLinkAjax builds a
 * script call that is kept in ajaxResponse until getAjaxResponse is read. setLayoutController must
 * run before any other method, and the Solr provider is built on the first getLookupPath call.
 */
package com.seldetia.solrbrowser.view;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.impl.BoxComponents;
import com.seldetia.solrbrowser.control.impl.LayoutController;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;
import com.seldetia.solrbrowser.dataaccess.helper.LazySolrServerProvider;
import com.seldetia.solrbrowser.view.boxcomponent.IBoxComponent;
import com.seldetia.solrbrowser.view.boxcomponent.impl.SpaltenBox;

import java.util.List;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.solr.client.solrj.impl.HttpSolrClient;

public class LayoutBB {

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(LayoutBB.class);

    private LayoutController layoutController;
    /**
     * Holds the last script snippet built by setAjaxResponse; it is an empty string once a call
     * got a null argument.
     */
    private String ajaxResponse;

    /**
     * Built on the first getLookupPath call and reused on later calls.
     */
    private LazySolrServerProvider solrProvider;

    public void setLayoutController(final LayoutController pLayout) {
        layoutController = pLayout;
    }

    public String getTemplate() {
        LOGGER.debug("[layout] " + layoutController.getTemplate());
        return layoutController.getTemplate();
    }

    public List<IBoxComponent> getBoxesForRow(final int rownumber) {
        return layoutController.getBoxElementsForRow(rownumber);
    }

    /**
     * Finds the first BoxComponents constant whose box class is exactly the box's runtime class,
     * so a subclass matches no constant. It then compares that constant's tree node type with
     * type. With no matching constant, or a type that differs, the result is false. box must not
     * be null.
     */
    public boolean boxTypeEquals(final IBoxComponent box, final String type) {
        BoxComponents entryForBox = null;
        for (BoxComponents enumEntry : BoxComponents.values()) {
            if (enumEntry.getBoxClass() == box.getClass()) {
                entryForBox = enumEntry;
                break;
            }
        }
        if (entryForBox == null) {
            return false;
        }
        if (entryForBox.getTreenodetype().equals(type)) {
            return true;
        }
        return false;
    }

    public List<String> getNavbar() {
        return layoutController.getNavbar();
    }

    public IBoxComponent getCurrentBox() {
        return layoutController.getCurrentBox();
    }

    public void setTypeOnAjax() {
        final String boxtype = ((HttpServletRequest) FacesContext.getCurrentInstance()
                .getExternalContext().getRequest()).getParameter("boxtype");
        String rootalias = ((HttpServletRequest) FacesContext.getCurrentInstance()
                .getExternalContext().getRequest()).getParameter("root");
        String propertyPrefix = ((HttpServletRequest) FacesContext.getCurrentInstance()
                .getExternalContext().getRequest()).getParameter("boxTreePrefix");

        // The raw root parameter is replaced by its navbar entry before it is used as the tree
        // root and in the active entry key.
        rootalias = layoutController.getNavbarEntry(rootalias);
        layoutController.getTreeController().setPropertyPrefix(propertyPrefix);
        layoutController.getTreeController().setRootNodeAlias(rootalias);
        // The key joins boxtype and root with "|", for example "Spaltenbox|abc";
        // isCurrentNavbarEntry compares against it verbatim.
        layoutController.setActiveNavbarEntry(boxtype + "|" + rootalias);
        // The current box is set last, so the instanceof check below sees the box that was just
        // selected.
        layoutController.setCurrentBox(boxtype);

        // Clears the expanded-node string on the selected box's own tree controller; other box
        // types are left as they are.
        if (layoutController.getCurrentBox() instanceof SpaltenBox) {
            ((SpaltenBox) layoutController.getCurrentBox()).getTreeController().setExpandedNodesString("");
        }
    }

    public void setSpaltenboxOnAjax() {
        final String boxtype = ((HttpServletRequest) FacesContext.getCurrentInstance()
                .getExternalContext().getRequest()).getParameter("boxtype");
        String rootalias = ((HttpServletRequest) FacesContext.getCurrentInstance()
                .getExternalContext().getRequest()).getParameter("root");
        String activealias = ((HttpServletRequest) FacesContext.getCurrentInstance()
                .getExternalContext().getRequest()).getParameter("alias");
        String propertyPrefix = ((HttpServletRequest) FacesContext.getCurrentInstance()
                .getExternalContext().getRequest()).getParameter("boxTreePrefix");

        rootalias = layoutController.getNavbarEntry(rootalias);
        layoutController.getTreeController().setPropertyPrefix(propertyPrefix);
        layoutController.getTreeController().setRootNodeAlias(rootalias);
        layoutController.setActiveNavbarEntry(boxtype + "|" + rootalias);
        layoutController.setCurrentBox(boxtype);

        // Unlike setTypeOnAjax, this expands the requested alias in the column box's tree instead
        // of clearing it; other box types ignore alias.
        if (layoutController.getCurrentBox() instanceof SpaltenBox) {
            ((SpaltenBox) layoutController.getCurrentBox()).getTreeController().expand(activealias);
        }
    }

    /**
     * Returns the article root nodes covering the article container chain.
     * 
     * @param aliasChain
     *            An alias for the focused article.
     * @return The alias of the article root coverning the focus alias.
     */
    public String getRootNodeForAliasChain(final String aliasChain) {
        return layoutController.getRootNodeForDocument(aliasChain);
    }

    public boolean isCurrentNavbarEntry(final String navbarEntry) {
        // Needs a non-null active entry; after resetNavbar only an empty string matches.
        return layoutController.getActiveNavbarEntry().equals(navbarEntry);
    }

    public void resetNavbar() {
        layoutController.setActiveNavbarEntry("");
    }

    public String getLookupPath() {
        try {
            // Lazy setup: the model facade and the CDP core type are set once, before the first
            // getSolrServer call.
            if (solrProvider == null) {
                solrProvider = new LazySolrServerProvider();
                solrProvider.setModelFacade(layoutController.getModelFacade());
                solrProvider.setCoreType(DataAccessTypes.CDP);
            }

            // The cast expects an HttpSolrClient. Any exception, including a failed cast, is
            // logged and the method returns null.
            return ((HttpSolrClient) solrProvider.getSolrServer()).getBaseURL();
        }
        catch (final Exception e) {
            LOGGER.error("", e);
        }

        return null;
    }

    public String getCockpitAlias() {
        return layoutController.getCockpitBoxAlias();
    }

    public void preRenderView() {
        // Runs only on the initial request, not on postbacks, so the controller's pre-render work
        // is not repeated on form submits.
        if (!(FacesContext.getCurrentInstance().isPostback())) {
            layoutController.preRenderView();
        }
    }

    public void onDoLinkAjax() {
        final String boxAlias = ((HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest())
                .getParameter("boxAlias");
        
        String activeAlias = ((HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest())
                .getParameter("activeAlias");
        
        String root;
        // If an active alias is given, boxAlias is used directly as the root. Otherwise the root
        // is derived from boxAlias and also serves as the active alias.
        if(activeAlias != null && !(activeAlias.isEmpty())) {
            root = boxAlias;
        } else {
            root = layoutController.evaluateRoot(boxAlias);
            activeAlias = root;
        }

        // values end up inside a script block, so they are escaped for JavaScript
        String params = concatParams("'Spaltenbox'", "'" + StringEscapeUtils.escapeJavaScript(root) + "'",
                "'tree.spaltenbox.'", "'" + StringEscapeUtils.escapeJavaScript(activeAlias) + "'");
        // For root a'b and active alias x the result is <script>setBoxtypeWithAlias('Spaltenbox',
        // 'a\'b', 'tree.spaltenbox.', 'x');</script>.
        setAjaxResponse(params, "setBoxtypeWithAlias");
    }

    private String concatParams(final String... params) {
        String param = "";
        for (String p : params) {
            param += p;
            param += ", ";
        }
        // Drops the trailing ", ", so "'a', 'b', " becomes "'a', 'b'". At least one parameter is
        // needed, since an empty string cannot be shortened by two characters.
        param = param.substring(0, param.length() - 2);
        return param;
    }

    public void setAjaxResponse(final String params, final String callbackFunction) {
        ajaxResponse = "";
        // With a null argument the response stays empty, which also discards the previous script.
        if (params != null && callbackFunction != null) {
            ajaxResponse = "<script>" + callbackFunction + "(" + params + ");</script>";
        }
    }

    public String getAjaxResponse() {
        return ajaxResponse;
    }
}
