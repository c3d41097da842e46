/*
 * Releases the shared user data provider when the web application shuts down. On context
 * destruction it reads the servlet-context attribute "userDataProvider", casts it to
 * JoomlaSQLUserDataProvider and calls destroy on it. Context initialization does nothing.
 */
package com.seldetia.solrbrowser.newauth.view.usermanagement.joomla;

import com.seldetia.solrbrowser.newauth.control.usermanagement.joomla.impl.JoomlaSQLUserDataProvider;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class JoomlaContextListener implements ServletContextListener {

	private String userDataProviderName;
	
	public JoomlaContextListener() {
		userDataProviderName = "userDataProvider";
	}
	
	@Override
	public void contextDestroyed(ServletContextEvent event) {
		JoomlaSQLUserDataProvider targetBean = (JoomlaSQLUserDataProvider) event.getServletContext().getAttribute(userDataProviderName);
		targetBean.destroy();
	}

	@Override
	public void contextInitialized(ServletContextEvent event) {
	}

}
