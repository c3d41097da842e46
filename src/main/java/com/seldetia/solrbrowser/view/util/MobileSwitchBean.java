/*
 * Tells JSF pages whether the client is a mobile device by matching the User-Agent header against
 * a configured regular expression. Both the on/off switch and the pattern are read as keys under a
 * property prefix, which is the class name plus a dot unless it is set otherwise. Detection
 * returns false when it is switched off, which is the default, and also when there is no request,
 * configuration provider or User-Agent header.
 */
package com.seldetia.solrbrowser.view.util;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import java.util.regex.Pattern;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Could be used in JSF (most likely in the upper tag) to differentiate between
 * desktop and mobile devices
 * 
 *
 */
public class MobileSwitchBean {

    private IConfigurationServiceProvider configurationServiceProvider;

    private static final String PROPERTY_PREFIX = MobileSwitchBean.class
            .getName() + ".";

    private String propertyPrefix = PROPERTY_PREFIX;

    private static final String PROPERTY_ACTIVE_MOBILE_SWITCH = "active_mobile_switch";

    private static final String PROPERTY_MOBILE_DEVICES = "mobile_devices";

    public String getPropertyPrefix() {
        return propertyPrefix;
    }

    public void setPropertyPrefix(String propertyPrefix) {
        this.propertyPrefix = propertyPrefix;
        // The trailing dot lets prefix plus key form "prefix.active_mobile_switch". For example,
        // setting "mobile" stores "mobile.".
        if (!this.propertyPrefix.endsWith(".")) {
            this.propertyPrefix = this.propertyPrefix + ".";
        }
    }

    public IConfigurationServiceProvider getConfigurationServiceProvider() {
        return configurationServiceProvider;
    }

    public void setConfigurationServiceProvider(
            IConfigurationServiceProvider configurationServiceProvider) {
        this.configurationServiceProvider = configurationServiceProvider;
    }

    /**
     * checks if the calling client is from a mobile device
     * 
     * @return whether the client is a mobile device
     */
    public boolean getIsMobile() {
        boolean result = false;
        HttpServletRequest req = getRequest();
        if (req != null && getConfigurationServiceProvider() != null) {
            boolean active = getConfigurationServiceProvider().getBoolean(
                    getPropertyPrefix() + PROPERTY_ACTIVE_MOBILE_SWITCH, false);
            if (active) {
                // When no pattern is configured, the default matches any agent containing "mobile"
                // or "Mobile".
                String mobiles = getConfigurationServiceProvider().getString(
                        getPropertyPrefix() + PROPERTY_MOBILE_DEVICES,
                        ".*(mobile|Mobile).*");
                // A pattern that isNullOrEmpty rejects leaves the result false, so a blank entry
                // turns detection off.
                if (!StringUtil.isNullOrEmpty(mobiles, true)) {
                    String userAgent = req.getHeader("User-Agent");
                    if (userAgent != null) {
                        // The pattern is compiled on each call, and find() matches it anywhere in
                        // the agent string. A configured pattern that is not valid regex throws
                        // PatternSyntaxException here.
                        Pattern pattern = Pattern.compile(mobiles);
                        result = pattern.matcher(userAgent).find();
                    }
                }
            }
        }
        return result;
    }

    private HttpServletRequest getRequest() {
        return (HttpServletRequest) FacesContext.getCurrentInstance()
                .getExternalContext().getRequest();
    }

}
