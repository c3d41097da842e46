/*
 * Signals that a requested resource does not exist; it carries only the message and cause it is
 * given, so callers can catch it apart from other resource exceptions.
 */
package com.seldetia.solrbrowser.control.resource.exception;

/**
 * Thrown when the requested resource does not exist.
 */
public class ResourceNotFoundException extends ResourceException {

    private static final long serialVersionUID = -2416085170236735815L;

    public ResourceNotFoundException() {
        super();
    }

    public ResourceNotFoundException(String message) {
        super(message);
    }

    public ResourceNotFoundException(Throwable cause) {
        super(cause);
    }

    public ResourceNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
