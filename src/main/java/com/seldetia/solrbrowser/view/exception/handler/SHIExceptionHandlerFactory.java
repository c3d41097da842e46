/*
 * Factory that wraps the parent factory's exception handler in an SHIExceptionHandler.
 */
package com.seldetia.solrbrowser.view.exception.handler;

import javax.faces.context.ExceptionHandler;
import javax.faces.context.ExceptionHandlerFactory;

public class SHIExceptionHandlerFactory extends ExceptionHandlerFactory {

    private ExceptionHandlerFactory parent;

    public SHIExceptionHandlerFactory(ExceptionHandlerFactory parent) {
        this.parent = parent;
    }

    @Override
    public ExceptionHandler getExceptionHandler() {
        // Each call creates a new wrapper around a fresh handler from the parent.
        return new SHIExceptionHandler(parent.getExceptionHandler());
    }
}
