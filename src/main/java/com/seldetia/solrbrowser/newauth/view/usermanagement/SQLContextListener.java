package com.seldetia.solrbrowser.newauth.view.usermanagement;

import com.seldetia.solrbrowser.newauth.control.usermanagement.impl.SQLUserDataProvider;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Calls destroy on the SQL user data provider when the web application shuts down.
 */
public class SQLContextListener implements ServletContextListener
{

    private String  userDataProviderName = "userDataProvider";

    @Override
    public void contextDestroyed(ServletContextEvent event)
    {
        // The servlet context attribute (by default "userDataProvider") must hold an SQLUserDataProvider.
        // If it is missing, the cast gives null and the destroy call throws.
        SQLUserDataProvider targetBean = (SQLUserDataProvider) event.getServletContext().getAttribute(userDataProviderName);
        targetBean.destroy();
    }

    @Override
    public void contextInitialized(ServletContextEvent event)
    {
        // "userDataProvider" may hold another provider (JoomlaContextListener reads the same name): web.xml can name this one's
        String name = event.getServletContext().getInitParameter("SQL_USERDATAPROVIDER_NAME");
        if (name != null)
        {
            userDataProviderName = name;
        }
    }

}
