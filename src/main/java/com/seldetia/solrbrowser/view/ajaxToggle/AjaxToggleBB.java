/*
 * Backing bean that gives pages a store of named render values, passing every read and write to
 * the injected controller. preRenderView runs the controller's own preRenderView only on full,
 * non-Ajax requests, then applies the sourceRender and toRender request parameters on every
 * request. toggleRenderValue and getRenderKey are built on checkRenderValue and setRenderValue.
 */
package com.seldetia.solrbrowser.view.ajaxToggle;

import com.seldetia.solrbrowser.control.ajaxToggle.AjaxToggleController;
import com.seldetia.solrbrowser.util.impl.StringUtil;

import javax.faces.context.FacesContext;

public class AjaxToggleBB implements IAjaxToggleBB  {

    /**
     * Set through setController; every method dereferences it, so it must be injected before any
     * call.
     */
    protected AjaxToggleController controller;

    @Override
    public boolean checkRenderValue(String key, String value) {
        return controller.checkRenderValue(key, value);
    }

    @Override
    public boolean checkRenderValue(String key) {
        return controller.checkRenderValue(key);
    }

    @Override
    public void setRenderValue(String key, String value) {
        controller.setRenderValue(key, value);
    }

    public void setController(AjaxToggleController controller) {
        this.controller = controller;
    }

    @Override
    public void preRenderView() {
        FacesContext fc = FacesContext.getCurrentInstance();
        // Partial (Ajax) requests skip the controller's preRenderView; only full page loads run
        // it.
        if(!fc.getPartialViewContext().isAjaxRequest()) {
            controller.preRenderView();
        }

        String source = controller.getParam("sourceRender");
        if(!StringUtil.isNullOrEmpty(source)){
            String toRender = controller.getParam("toRender");
            if(!StringUtil.isNullOrEmpty(toRender)){
                controller.setRenderValue(source, toRender);
            } else {
                controller.setRenderValue(source, "true");
            }
        }
    }

    public void toggleRenderValue(String key) {
        // Flips the value between the strings "false" and "true", depending on what
        // checkRenderValue(key) reports.
        if(checkRenderValue(key)) {
            setRenderValue(key, "false");
        } else {
            setRenderValue(key, "true");
        }
    }

    /** liefert den gespeicherten Render-Wert zum Schluessel */
    public String getRenderValue(String key) {
        return controller.getRenderValue(key);
    }

    public boolean isRenderKey(String key) {
        return controller.isRenderKey(key);
    }

    /** benoetigt 2 Optionen, von denen eine rendert wird
     */
    public String getRenderKey(String option1, String option2) {
        // If both options hold "true", option1 wins; if neither does, the result is null.
        if(checkRenderValue(option1, "true")) {
            return option1;
        } else if(checkRenderValue(option2, "true")) {
            return option2;
        }
        return null;
    }
}
