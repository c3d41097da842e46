/*
 * Signals that a requested resource may not be shown; each constructor passes its message and
 * cause straight to ResourceException.
 */
package com.seldetia.solrbrowser.control.resource.exception;

public class ResourceNotAllowedException extends ResourceException {

    private static final long serialVersionUID = -5756457797069296620L;

    public ResourceNotAllowedException() {
        super();
    }

    public ResourceNotAllowedException(String message) {
        super(message);
    }

    public ResourceNotAllowedException(Throwable cause) {
        super(cause);
    }

    public ResourceNotAllowedException(String message, Throwable cause) {
        super(message, cause);
    }
}
