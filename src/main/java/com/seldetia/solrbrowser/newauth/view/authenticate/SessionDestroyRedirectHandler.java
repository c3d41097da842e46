/*
 * On a logout caused by a destroyed session, this redirects the current JSF request to a
 * configurable page with logout=true added. The target page comes from the configuration provider
 * under REDIRECT_PAGE_KEY, so setConfig must be called before such a logout. Other reasons are
 * ignored.
 */
package com.seldetia.solrbrowser.newauth.view.authenticate;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.model.IParamRead;
import com.seldetia.solrbrowser.newauth.control.authenticate.ILogoutHandler;
import com.seldetia.solrbrowser.newauth.control.authenticate.LogoutReason;
import com.seldetia.solrbrowser.newauth.model.authenticate.User;

import java.io.IOException;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;

public class SessionDestroyRedirectHandler implements ILogoutHandler
{
    private static final ISHILogger LOGGER              = ShiLoggerFactory.getLogger(SessionDestroyRedirectHandler.class);
    private static final String REDIRECT_PAGE_KEY       = "com.seldetia.solrbrowser.auth.destroy.REDIRECT_PAGE";
    private static final String DEFAULT_REDIRECT_PAGE   = "/home.jsf";
    private IConfigurationServiceProvider config        = null;
    private IParamRead paramRead                        = null;

    public void setConfig(IConfigurationServiceProvider config)
    {
        this.config = config;
    }
    public void setParamRead(IParamRead paramRead)
    {
        this.paramRead = paramRead;
    }
    
    @Override
    public void onLogout(User loggedOutUser, LogoutReason reason)
    {
        if(!LogoutReason.SESSION_DESTROY.equals(reason))
        {
            return;
        }
        String redirectPage = config.getString(REDIRECT_PAGE_KEY, DEFAULT_REDIRECT_PAGE);
        String params =  "?logout=true";
        FacesContext facesContext = FacesContext.getCurrentInstance();
        // getCurrentInstance is null on a thread that is not serving a JSF request. Then there is
        // no response to redirect, so the handler only logs.
        if(facesContext == null)
        {
            LOGGER.error("no faces context");
            return;
        }
        ExternalContext ec = facesContext.getExternalContext();
        try
        {
            // With context path /app and the default page this gives /app/home.jsf?logout=true, so
            // a configured page should start with a slash and carry no query.
            ec.redirect(ec.getRequestContextPath() + redirectPage + params);
        }
        catch (IOException e)
        {
            // A failed redirect is logged and not passed on to the caller.
            LOGGER.error("error redirecting to "+ redirectPage , e);
        }
    }

}
