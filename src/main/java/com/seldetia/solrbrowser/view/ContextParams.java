/*
 * Holds the name of the authentication-controller context parameter and its default bean name.
 */
package com.seldetia.solrbrowser.view;

public class ContextParams {
    public static final String PARAM_AUTHCONTROLLER_NAME = "PARAM_AUTHCONTROLLER_NAME";
    public static final String PARAM_AUTHCONTROLLER_NAME_DEFAULT = "authenticationController";

    private ContextParams() {
    }
}
