/*
 * Loads the SHICacheManager caches once, before the first RESTORE_VIEW phase this listener sees.
 * It saves them after RENDER_RESPONSE, but only for requests that carry save_caches=true. Because
 * it registers for ANY_PHASE, both callbacks run in every phase and check the phase id themselves.
 */
package com.seldetia.solrbrowser.view;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.cache.impl.SHICacheManager;
import com.seldetia.solrbrowser.util.impl.StringUtil;
import com.seldetia.solrbrowser.view.util.JSFUtil;

import javax.faces.context.ExternalContext;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;

/**
 * loads the caches before the first RESTORE_VIEW phase and saves them after
 * RENDER_RESPONSE when the request asks for it
 * 
 */
public class SHICacheManagerPhaseListener implements PhaseListener {

	private static final long serialVersionUID = -4439773656228065932L;
	/**
	 * Set only after load returns. If load throws, the flag stays false and the next RESTORE_VIEW
	 * tries to load again.
	 */
	private boolean isCacheLoaded = false;
	
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SHICacheManagerPhaseListener.class);

	@Override
	public void afterPhase(PhaseEvent event) {

		// Every phase except RENDER_RESPONSE returns here, so saving happens at most once per
		// request.
		if (!PhaseId.RENDER_RESPONSE.equals(event.getPhaseId()))
			return;
				
		ExternalContext extContext = event.getFacesContext().getExternalContext();

		// save the caches only if the request parameter save_caches is true
		if (!StringUtil.getBoolean(
				extContext.getRequestParameterMap().get("save_caches"), false))
			return;

		LOGGER.info("save caches");
		SHICacheManager.save(JSFUtil.getConfig(event.getFacesContext()));
	}

	@Override
	public void beforePhase(PhaseEvent event) {

		// Once the caches are loaded, this check skips every later phase without touching the
		// context.
		if (isCacheLoaded || !PhaseId.RESTORE_VIEW.equals(event.getPhaseId()))
			return;
		
		LOGGER.info("load caches");
		SHICacheManager.load(JSFUtil.getConfig(event.getFacesContext()));
		isCacheLoaded = true;

	}

	@Override
	public PhaseId getPhaseId() {

		return PhaseId.ANY_PHASE;
	}

}
