/*
 * Container session listener that logs the id of each HTTP session at info level when the session
 * is created and again when it is destroyed.
 */
package com.seldetia.solrbrowser.view;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class SessionLogger implements HttpSessionListener{

	private final static ISHILogger LOGGER = ShiLoggerFactory.getLogger(SessionLogger.class);
	
	@Override
	public void sessionCreated(HttpSessionEvent sessionEvent) {
		
		LOGGER.info("session created: " + sessionEvent.getSession().getId());
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent sessionEvent) {

		LOGGER.info("session destroyed: " +  sessionEvent.getSession().getId());
	}

}
