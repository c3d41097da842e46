/*
 * Contract for beans that check and set named render values and prepare them before rendering.
 */
package com.seldetia.solrbrowser.view.ajaxToggle;

public interface IAjaxToggleBB {
    
    boolean checkRenderValue(String key, String value);

    boolean checkRenderValue(String key);

    void setRenderValue(final String key, final String value );

    void preRenderView();

}
