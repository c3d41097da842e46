/*
 * Lists named beans, each pairing a bean name with the type it is expected to have, and exposes
 * both through IDefaultBean.
 */
package com.seldetia.solrbrowser.model.impl;

import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.control.meta.IMetaController;
import com.seldetia.solrbrowser.control.paramcontainer.IParamContainerController;
import com.seldetia.solrbrowser.core.collection.impl.SHIListController;
import com.seldetia.solrbrowser.model.IModelFacadeRead;
import com.seldetia.solrbrowser.model.defaults.IDefaultBean;
import com.seldetia.solrbrowser.newauth.control.authenticate.IAuthController;

public enum DefaultBean implements IDefaultBean {

    /**
     * The string is the bean name returned by getName, and the class is the type returned by
     * getInter.
     */
    AUTHCONTROLLER("authenticationController", IAuthController.class),
    MODELFACADE("modelFacade", IModelFacadeRead.class),
    CONFIGURATION("configurationService", IConfigurationServiceProvider.class),
    PARAMCONTROLLER("paramContainerController", IParamContainerController.class),
    DOCUMENTHISTORYCONTROLLER("docHistoryController", SHIListController.class),
    METACONTROLLER("metaController", IMetaController.class);
    private String name;
    private Class inter;

    private DefaultBean(String name, Class inter) {
        this.name = name;
        this.inter = inter;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Each enum constant is one shared instance, so these setters change the name or type seen by
     * every user of that constant from then on.
     */
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Class getInter() {
        return inter;
    }

    public void setInter(Class inter) {
        this.inter = inter;
    }
}
