package com.seldetia.solrbrowser.view.util;

/**
 * Exception to wrap all the other exceptions that happen in JSF backing beans
 * 
 *
 */
public class SHIViewException extends Exception {

    private static final long serialVersionUID = -4666895944021773890L;

    public SHIViewException() {
        super();
    }

    public SHIViewException(String message) {
        super(message);
    }

    public SHIViewException(String message, Throwable cause) {
        super(message, cause);
    }

    public SHIViewException(Throwable cause) {
        super(cause);
    }
}
