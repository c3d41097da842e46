package com.seldetia.solrbrowser.control.search.facetelement.impl;

import com.seldetia.solrbrowser.control.search.facetelement.IFacetElementController;
import com.seldetia.solrbrowser.model.IModelFacadeRead;
import com.seldetia.solrbrowser.util.impl.StringUtil;

/**
 * responsible methods to handle an option element. values will always be stored
 * and accessed at a specified model-facade instance.
 *
 */
public class FacetElementController implements IFacetElementController {
    /**
     * paramKey to store search values for own key in the model facade
     */
    private String paramKey;

    /**
     * default value
     */
    private String defaultValue = "*";

    /**
     * corresponding model-facade instance
     */
    private IModelFacadeRead modelFacade;

    @Override
    public String getDefault() {
        return defaultValue;
    }

    @Override
    public void setDefault(String value) {
        defaultValue = value;
    }

    @Override
    public boolean isDefault() {
        // Compares against the effective value, so an empty or missing parameter counts as
        // default.
        return defaultValue.equals(getValue());
    }

    @Override
    public String getValue() {
        String value = modelFacade.getParam(paramKey);
        // Null or empty parameters fall back to the default, which starts as "*".
        if (StringUtil.isNullOrEmpty(value)) {
            value = defaultValue;
        }
        return value;
    }

    @Override
    public void setValue(String value) {
        // the model facade is only read here, so values are not stored
    }

    public IModelFacadeRead getModelFacade() {
        return modelFacade;
    }

    public void setModelFacade(IModelFacadeRead modelFacade) {
        this.modelFacade = modelFacade;
    }

    public String getParamKey() {
        return paramKey;
    }

    public void setParamKey(String paramKey) {
        this.paramKey = paramKey;
    }
}
