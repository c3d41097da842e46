package com.seldetia.solrbrowser.newauth.model.authenticate;

/**
 * mögliche Hinweise auf Auth- oder Authorisierungsprobleme bei Seitenabruf
 */
public enum AuthMessageIssue {
    /**
     * Consumers match on these constants by name and via equals, so renaming one changes what
     * lookups find.
     */
    LICCOUNT_EXCEEDED,
    INVALID_LICCODE,
    EMPTY_USERDATA,
    INVALID_USERDATA,
    USER_EXPIRED,
    VALID_LICCODE,
    INTERNAL_ERROR,
    USER_NOT_AUTHORIZED /* Seite nicht erlaubt */;
}
