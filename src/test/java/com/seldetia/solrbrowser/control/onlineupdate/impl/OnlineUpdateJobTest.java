package com.seldetia.solrbrowser.control.onlineupdate.impl;

import static org.junit.Assert.assertTrue;
import static com.seldetia.solrbrowser.start.WebappTestSupport.getBody;

import com.seldetia.solrbrowser.start.WebappTestSupport;

import java.net.URL;

import org.junit.Test;

/**
 * Online update and proxy through xhtml/extras/update.xhtml. No update server exists: the settings
 * point at this webapp, and UPDATE_PIN_URL names no file, so the PIN check refuses.
 */
public class OnlineUpdateJobTest {

	@Test
	public void proxyIsValidatedAndNoUpdateIsOffered() throws Exception {
		// the webapp itself answers the proxy requests for ONLINE_UPDATE_PROXY_URL and ONLINE_UPDATE_CHECK_URL;
		// the proxy is stored in the mod file (ONLINE_UPDATE_PROXY_CONFIG) before the page asks whether it is online
		int port = new URL(WebappTestSupport.base()).getPort();
		String page = getBody("/xhtml/extras/update.jsf?action=proxy&proxyServer=127.0.0.1&proxyPort=" + port);
		// The line shows host:port followed by the validation result key.
		assertTrue(page, page.contains("proxy: 127.0.0.1:" + port + " com.seldetia.proxy.VALID_PROXY_SETTINGS"));
		assertTrue(page, page.contains("online: true"));
		assertTrue(page, page.contains("update available: false"));
	}

	@Test
	public void proxyWithEmptyFieldsIsSaved() throws Exception {
		String page = getBody("/xhtml/extras/update.jsf?action=proxy&proxyServer=&proxyPort=");
		// Empty server and port are stored as given, leaving both fields blank around the colon.
		assertTrue(page, page.contains("proxy: : "));
	}

	@Test
	public void pinsNotConfirmedByThePinUrlAreRefused() throws Exception {
		// Any PIN gives this message, since it cannot be confirmed.
		String page = getBody("/xhtml/extras/update.jsf?action=pin&pincode=1234");
		assertTrue(page, page.contains("Sie haben eine ungültige PIN eingegeben"));
	}

}
