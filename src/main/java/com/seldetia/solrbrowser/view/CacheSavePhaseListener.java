/*
 * Phase listener that saves caches on request. It runs after the render-response phase, and only
 * when the "save_caches" request parameter reads as true. It then saves two objects: the CDP
 * data-access object, if it is a CacheTreeAccessImpl, and the "keySearchController" managed bean,
 * if it is a KeySearchController. The two saves are independent, and each one is skipped when its
 * object is null or of another type.
 */
package com.seldetia.solrbrowser.view;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.indexsearch.impl.KeySearchController;
import com.seldetia.solrbrowser.dataaccess.IDataAccess;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessFactory;
import com.seldetia.solrbrowser.dataaccess.helper.DataAccessTypes;
import com.seldetia.solrbrowser.dataaccess.impl.CacheTreeAccessImpl;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.view.util.JSFUtil;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;

/**
 * Implements an {@link javax.faces.event.PhaseListener PhaseListener} which
 * responds to a parameter 'save_caches'. If the parameter value can be accepted
 * as a boolean combination (see {@link StringUtil}) the caches will be
 * saved.
 * 
 */
public class CacheSavePhaseListener implements PhaseListener {
    /**
     * Needed because PhaseListener extends Serializable.
     */
    private static final long serialVersionUID = -4439773656228065932L;

    private static final ISHILogger LOGGER = ShiLoggerFactory
            .getLogger(CacheSavePhaseListener.class);

    @Deprecated
    @Override
    public void afterPhase(PhaseEvent event) {
        ExternalContext extContext = FacesContext.getCurrentInstance()
                .getExternalContext();
        // Defaults to false, so a missing or unreadable parameter skips every save.
        if (!StringUtil.getBoolean(
                extContext.getRequestParameterMap().get("save_caches"), false)) {
            return;
        }

        LOGGER.info("save caches");

        IDataAccess cdp = DataAccessFactory
                .getDataAccessObject(DataAccessTypes.CDP);
        // instanceof is false for null, so a missing CDP object is skipped silently.
        if (cdp instanceof CacheTreeAccessImpl) {
            ((CacheTreeAccessImpl) cdp).save();
        }

        // Looked up by bean name in the current FacesContext, not through the factory used above.
        Object keysearch = JSFUtil.getManagedBean("keySearchController",
                FacesContext.getCurrentInstance());
        if (keysearch instanceof KeySearchController) {
            ((KeySearchController) keysearch).save();
        }
    }

    @Override
    public void beforePhase(PhaseEvent event) {
    }

    @Override
    public PhaseId getPhaseId() {
        // Ties afterPhase to the end of rendering, so the saves happen after the page has been
        // produced.
        return PhaseId.RENDER_RESPONSE;
    }

}
