/*
 * After the base responder handles the auth parameters, this sends a user who is now logged in
 * back to the page named by the SAML RelayState parameter. The relay state is split into a target
 * and its query. The target is accepted only if isSameOriginTarget finds it relative or on the
 * host the request came to, and the query values are decoded before encodeRedirectURL rebuilds the
 * URL. The return value is the base result, turned true only when the redirect was issued.
 */
package com.seldetia.solrbrowser.newauth.view.authenticate;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.util.impl.SHIUrlUtil;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;

import org.apache.commons.lang.StringUtils;

public class SamlAuthParamResponder extends AuthParamResponder
{

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SamlAuthParamResponder.class);

    @Override
    public boolean handleParamAction(String[] paramValues, FacesContext context)
    {
        boolean result = super.handleParamAction(paramValues, context);
        
        // Without a successful login there is nowhere to return to, so the base result is passed
        // on unchanged.
        if (getAuthController().isLoggedIn())
        {
            
            String relayState = getParam("RelayState");
            if (StringUtils.isNotBlank(relayState))
            {
                String[] splits =  SHIUrlUtil.splitUrl(relayState);
                relayState = splits[0];
                
                // Only the part before the query is checked. A rejected target is logged and no
                // redirect happens.
                if (!isSameOriginTarget(relayState, context.getExternalContext()))
                {
                    LOGGER.error("Couldn't restore relayState: " + relayState);
                    return result;
                }
                
                if (!StringUtil.isNullOrEmpty(splits[1]))
                {
                    Map<String,List<String>> params = SHIUrlUtil.getMultiParamsMap(splits[1]);
                    // SamlLoginService sends the values URL-encoded, and encodeRedirectURL encodes them again.
                    params.values().forEach(values -> values.replaceAll(value -> StringUtil.urlDecode(value, "UTF-8", true)));
                    relayState = context.getExternalContext().encodeRedirectURL(relayState, params);
                }
                
                try
                {
                    // The encoding is set before redirect, because redirect commits the response.
                    context.getExternalContext().setResponseCharacterEncoding("UTF-8");
                    context.getExternalContext().redirect(relayState);
                    result = true;
                }
                catch (IOException e)
                {
                    LOGGER.error("Couldn't restore relayState: " + relayState);
                }
            }
            
        }
        
        return result;
    }

    /**
     * Relative targets such as /app/page.jsf pass, and http and https URLs pass only when their
     * host equals the request's server name, ignoring case and port. Any other scheme, a URL
     * without a host, or a string that URI cannot parse fails. A scheme-less //host/path has an
     * authority, so it goes through the host check.
     */
    private static boolean isSameOriginTarget(String target, ExternalContext externalContext)
    {
        try
        {
            URI uri = new URI(target);
            String scheme = uri.getScheme();
            if (scheme == null && uri.getRawAuthority() == null)
            {
                return true;
            }
            if (scheme != null && !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme))
            {
                return false;
            }
            String host = uri.getHost();
            return host != null && host.equalsIgnoreCase(externalContext.getRequestServerName());
        }
        catch (URISyntaxException e)
        {
            return false;
        }
    }

}
