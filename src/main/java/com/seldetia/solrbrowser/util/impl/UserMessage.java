package com.seldetia.solrbrowser.util.impl;

import java.io.Serializable;

/**
 * A message for the user together with its severity.
 */
public class UserMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * How serious a message is; UserMessageUtil maps it onto the JSF severities.
	 */
	public enum Severity {
		INFO, WARN, ERROR
	}

	private final String message;
	private final Severity severity;

	/**
	 * Neither argument is checked, so a null message or a null severity is stored as given.
	 */
	public UserMessage(String message, Severity severity) {
		this.message = message;
		this.severity = severity;
	}

	public String getMessage() {
		return message;
	}

	public Severity getSeverity() {
		return severity;
	}
}
