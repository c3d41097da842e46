package com.seldetia.solrbrowser.newauth.model.authenticate;

/**
 * Mögliche Ergebnisse einer Autorisierungsprüfung
 */
public enum Authorization {
    /**
     * UNDEFINED lets a check report no decision, separate from an explicit DENY.
     */
    ALLOW, DENY, UNDEFINED;
}
