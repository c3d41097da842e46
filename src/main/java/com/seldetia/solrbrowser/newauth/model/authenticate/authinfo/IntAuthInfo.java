package com.seldetia.solrbrowser.newauth.model.authenticate.authinfo;

/**
 * Enthält Schlüssel für das Speichern von Int-AuthInfos
 */
public enum IntAuthInfo {
    /**
     * Keys whose values are read as Integer from the auth info map.
     */
    LICENSECOUNT,
    TOTALLICCOUNT,
    ID,
    SUBUSERID,
    AUTH_ID
}
