package com.seldetia.solrbrowser.view;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.factory.SolrFactory;
import com.seldetia.solrbrowser.model.impl.ModelFacade;
import com.seldetia.solrbrowser.util.impl.SHIUrlUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.net.URL;

import javax.faces.context.FacesContext;
import javax.faces.context.PartialViewContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

/**
 * Manages the display in the toolbar.
 *
 */
public class ToolbarBB {

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(ToolbarBB.class);

    private ModelFacade modelFacade;

    private String currentPage = null;
    private String lastPage = null;

    private String referer = null;

    private boolean isSolrAlive = false;

    /**
     * @return referer url
     */
    public String getReferer() {
        return referer;
    }

    /**
     * @param referer
     *            the referer to set
     */
    public void setReferer(String referer) {
        // A null referer is ignored, so the previous value is kept.
        if (referer == null) {
            return;
        }
        if (!StringUtil.isNullOrEmpty(this.referer) && this.referer.contentEquals(referer)) {
            this.referer = referer.substring(0, referer.lastIndexOf("/") + 1) + getConfig().getStringEntry("", PropertieEntry.APP_START_PAGE);
        }
        // This assignment runs unconditionally, so the start-page value computed just above is
        // always overwritten with the raw referer.
        this.referer = referer;
    }

    protected IConfigurationServiceProvider getConfig() {
        if (getModelFacade() != null) {
            return getModelFacade().getConfiguration();
        }
        return null;
    }

    /**
     * @return modelFacade
     */
    public ModelFacade getModelFacade() {
        return modelFacade;
    }

    /**
     * @param modelFacade
     *            the modelFacade to set
     */
    public void setModelFacade(ModelFacade modelFacade) {
        this.modelFacade = modelFacade;
    }

    /**
     * Updates the current page and the Solr state before rendering the view.
     */
    public void preRenderViewEvent() {
        determineCurrentPage();
        checkSolr();

    }

    private void checkSolr() {
        isSolrAlive = _getIsSolrAlive();
    }

    public String getCurrentPage() {
        return currentPage;
    }

    /**
     * Determines the current page from the request URI and remembers the
     * previous one as last page when the page changes.
     */
    private void determineCurrentPage() {
        FacesContext ctx = FacesContext.getCurrentInstance();
        if (ctx != null) {
            HttpServletRequest origRequest = (HttpServletRequest) ctx.getExternalContext().getRequest();
            String referer = origRequest.getHeader("referer");
            String url = SHIUrlUtil.getAbsoluteURL(origRequest);

            // Only referers from the same host as the current request are remembered.
            if (isSameHost(url, referer)) {
                this.setReferer(referer);
            }
            String uri = origRequest.getRequestURI();
            // The page name is the last path segment, e.g. "/app/search.jsf" gives "search.jsf".
            String newpage = uri.substring(uri.lastIndexOf("/") + 1);

            if (currentPage == null) {
                currentPage = newpage;
            } else if (!currentPage.contentEquals(newpage)) {
                lastPage = currentPage;
                currentPage = newpage;
            }
        } else {
            LOGGER.warn("faces context in toolbarbb not available!");
        }
    }

    private boolean isSameHost(String url, String referer) {
        // Missing values or malformed URLs count as a different host.
        if (StringUtil.isNullOrEmpty(url) || StringUtil.isNullOrEmpty(referer)) {
            return false;
        }

        try {
            URL called = new URL(url);
            URL refUrl = new URL(referer);

            if (!called.getHost().contentEquals(refUrl.getHost())) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Check if we are on given page.
     *
     * @param page
     *            Name of the page to check for, sometimes with parameters in url
     * @return true if "page" is the currently accessed page
     */
    public boolean isCurrentPage(String page) {
        if (currentPage == null) {
            determineCurrentPage();
        }
        // Query parameters are stripped from both sides so "hits.jsf?q=x" matches "hits.jsf".
        String compareString = SHIUrlUtil.removeParamsFromUrl(currentPage);

        return compareString.contentEquals(SHIUrlUtil.removeParamsFromUrl(page));
    }

    /**
     * Returns the current page name without extension.
     *
     * @return the current page name without extension
     */
    public String getCurrentPageName() {
        // Drops the extension, e.g. "search.jsf" gives "search"; a name without a dot stays as it is.
        return currentPage != null ? StringUtils.substringBeforeLast(currentPage, ".") : "";
    }

    /**
     * Gets the String key in translation property file for current page name.
     *
     * @param prefix
     *            Prefix used for translation key of current page.
     * @return Key in translation property file for current page name.
     */
    public String getPageLabelProperty(final String prefix) {
        return prefix + getCurrentPageName();
    }

    public boolean isShowingVersion() {
        return modelFacade.getConfiguration().getBooleanEntry(null, PropertieEntry.SHOW_VERSION_NUMBER);
    }

    public String getLastPage() {
        if (lastPage == null) {
            IConfigurationServiceProvider conf = getConfig();
            // Before any page change, falls back to the configured linked page, or "index.jsf"
            // when no configuration exists.
            return (conf != null) ? conf.getStringEntry("", PropertieEntry.RESOURCE_LINKED_PAGE) : "index.jsf";
        } else {
            return lastPage;
        }
    }

    /**
     * This performs a live ping; isSolrAlive only returns the value cached by the last
     * preRenderViewEvent.
     */
    private boolean _getIsSolrAlive() {
        return SolrFactory.ping(modelFacade.getConfiguration());
    }

    public boolean isSolrAlive() {
        return isSolrAlive;
    }

    public void setSolrAlive(boolean isSolrAlive) {
        this.isSolrAlive = isSolrAlive;
    }

    public boolean getIsPartial() {
        FacesContext context = FacesContext.getCurrentInstance();
        if (context == null) {
            return false;
        }
        PartialViewContext pvc = context.getPartialViewContext();
        if (pvc == null) {
            return false;
        }
        return pvc.isAjaxRequest();
    }
}
