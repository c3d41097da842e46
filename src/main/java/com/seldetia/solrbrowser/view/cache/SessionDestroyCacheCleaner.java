/*
 * When the servlet container ends an HTTP session, this listener clears that session's entries
 * from the user cache, which is keyed by session id. Session creation is deliberately ignored.
 */
package com.seldetia.solrbrowser.view.cache;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.control.cache.impl.SHICacheManager;
import com.seldetia.solrbrowser.view.SessionLogger;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class SessionDestroyCacheCleaner implements HttpSessionListener {
	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SessionLogger.class);
	@Override
	public void sessionCreated(HttpSessionEvent event) {
		//intended blank
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent event) {
		LOGGER.info("session destroyed cache will be clean");
		SHICacheManager.clearUserCache(event.getSession().getId());
	}

}
