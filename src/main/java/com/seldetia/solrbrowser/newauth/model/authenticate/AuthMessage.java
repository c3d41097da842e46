/*
 * Holds one login or page-access message: the text and severity kept by UserMessage, plus an
 * AuthMessageIssue code that AuthMessageList filters and searches by.
 */
package com.seldetia.solrbrowser.newauth.model.authenticate;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.seldetia.solrbrowser.util.impl.UserMessage;

/**
 * Einzelne Nachricht zur Authentifizierung und Autorisierung bei Seitenabruf
 */
public class AuthMessage extends UserMessage {

    private AuthMessageIssue issue;

    /**
     * Jackson can build instances from JSON through this constructor, using the message, severity
     * and issue properties.
     */
    public AuthMessage(@JsonProperty(value = "message") String message, @JsonProperty(value = "severity") Severity severity,
            @JsonProperty(value = "issue") AuthMessageIssue issue) {
        super(message, severity);
        this.issue = issue;
    }

    public AuthMessageIssue getIssue() {
        return issue;
    }
}
