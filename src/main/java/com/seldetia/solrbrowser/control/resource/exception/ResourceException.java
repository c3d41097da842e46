package com.seldetia.solrbrowser.control.resource.exception;

/**
 * Base of the exceptions thrown while a resource is requested from the resource controller.
 */
public class ResourceException extends Exception {

    /**
     * Keeps the serialized form stable. Changing it stops earlier serialized instances from being
     * read back.
     */
    private static final long serialVersionUID = 3170346829745136052L;

    public ResourceException() {
        super();
    }

    public ResourceException(String message) {
        super(message);
    }

    public ResourceException(Throwable cause) {
        super(cause);
    }

    public ResourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
