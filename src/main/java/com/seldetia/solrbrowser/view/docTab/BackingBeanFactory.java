package com.seldetia.solrbrowser.view.docTab;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;

import javax.el.ELContext;
import javax.faces.context.FacesContext;

/**
 * Implementation of {@link IObjectFactory} that resolves EL expression to real beans.
 * 
 */
public class BackingBeanFactory implements IObjectFactory {

    /**
     * Class logger. Logger is used for logging important events.
     */
    private final static ISHILogger LOGGER = ShiLoggerFactory.getLogger(BackingBeanFactory.class);
    
    @Override
    public Object getObject(String beanName) {
        final Object result;
        // Looked up per call, so this only works on a thread that has a current FacesContext.
        ELContext elContext = FacesContext.getCurrentInstance().getELContext();
        try {
            // Any failure while resolving, including an unknown or malformed expression, is logged
            // and turned into null, so callers must check for null instead of catching.
            result = FacesContext.getCurrentInstance().getApplication().getELResolver().getValue(elContext, null, beanName);
        } catch (Exception e) {
            LOGGER.error("Couldn't resolve BackingBean: " + beanName);
            return null;
        }
        return result;
    }
}
