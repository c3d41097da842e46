/*
 * Carries an error flag, a message and an optional header. The two-argument constructor leaves the
 * header null, and the header is the only field that can change after construction.
 */
package com.seldetia.solrbrowser.newauth.model.usermanagement.impl;

public class StatusInfo {
	
	private boolean isError = false;
	private String message = null;
	private String header = null;
	
	public StatusInfo(boolean isError, String message) {
		
		this.isError = isError;
		this.message = message;
	}
	
	public StatusInfo(boolean isError, String message, String header) {
		
		this.isError = isError;
		this.message = message;
		this.header = header;
	}

	public boolean isError() {
		return isError;
	}

	public String getMessage() {
		return message;
	}
	
	public String getHeader() {
		return this.header;
	}
	
	public void setHeader(String header) {
		this.header = header;
	}
}
