/*
 * Checked exception type whose four constructors only forward an optional message and cause to
 * Exception, adding no state beyond the serial version id.
 */
package com.seldetia.solrbrowser.exception;

/**
 * Base exception class for the SolrBrowser application.
 */
public class SHIException extends Exception {
	private static final long serialVersionUID = -1074838601584889781L;

	public SHIException() { super(); }
	public SHIException(String message) { super(message); }
	public SHIException(String message, Throwable cause) { super(message, cause); }
	public SHIException(Throwable cause) { super(cause); }
}
