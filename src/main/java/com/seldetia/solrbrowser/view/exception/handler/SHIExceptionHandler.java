/*
 * JSF exception handler that, in the Production project stage, logs each unhandled queued
 * exception and, for non-Ajax requests, redirects to a configured error page and hands the
 * throwable to the errorMessageBB bean. In other stages it leaves all handling to the wrapped
 * default handler. SHIExceptionHandlerFactory creates it around the parent factory's handler.
 */
package com.seldetia.solrbrowser.view.exception.handler;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.manager.IConfigurationServiceProvider;
import com.seldetia.solrbrowser.view.util.JSFUtil;

import java.io.IOException;
import java.util.Iterator;

import javax.faces.FacesException;
import javax.faces.application.ProjectStage;
import javax.faces.context.ExceptionHandler;
import javax.faces.context.ExceptionHandlerWrapper;
import javax.faces.context.FacesContext;
import javax.faces.event.ExceptionQueuedEvent;
import javax.faces.event.ExceptionQueuedEventContext;

public class SHIExceptionHandler extends ExceptionHandlerWrapper {

    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SHIExceptionHandler.class);

    private ExceptionHandler wrapped;

    /**
     * Package-private, so it is built by SHIExceptionHandlerFactory.
     */
    SHIExceptionHandler(ExceptionHandler exception) {
        this.wrapped = exception;
    }

    public ExceptionHandler getWrapped() {
        return this.wrapped;
    }

    @Override
    public void handle() throws FacesException {
        FacesContext fc = FacesContext.getCurrentInstance();
        // Custom handling runs only in Production; other stages keep the wrapped handler's default
        // behaviour.
        if(fc.getApplication().getProjectStage().equals(ProjectStage.Production)) {
            for(Iterator<ExceptionQueuedEvent> i = getUnhandledExceptionQueuedEvents().iterator(); i.hasNext();) {
                ExceptionQueuedEvent event = i.next();
                ExceptionQueuedEventContext context = (ExceptionQueuedEventContext) event.getSource();
                Throwable t = context.getException();
                try {
                    //log error
                    LOGGER.error("Uncaught Exception:",t);
                    //redirect error page
                    try {
                        // Ajax requests are only logged, with no redirect and no throwable passed
                        // on.
                        if (!fc.getPartialViewContext().isAjaxRequest()) {
                            IConfigurationServiceProvider configurationService = (IConfigurationServiceProvider)JSFUtil.findBean("configurationService", fc);
                            // The redirect target comes from the configurationService bean's
                            // EXCEPTION_REDIRECT_PAGE entry, and the throwable is stored on
                            // errorMessageBB after the redirect call.
                            fc.getExternalContext().redirect(configurationService.getStringEntry("",PropertieEntry.EXCEPTION_REDIRECT_PAGE));
                            ErrorMessageBB messageBB = (ErrorMessageBB)JSFUtil.findBean("errorMessageBB", fc);
                            if (messageBB != null) {
                                messageBB.setThrowable(t);
                            }
                        }
                    } catch (IOException e) {
                        // A failed redirect is printed, and the event is still removed.
                        e.printStackTrace();
                    }
                } finally {
                    // Removing the event in finally marks it handled even if logging or the
                    // redirect throws, so it is not handled again.
                    i.remove();
                }
            }
        } else {
            wrapped.handle();
        }
    }
}
