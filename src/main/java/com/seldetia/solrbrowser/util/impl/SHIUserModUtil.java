/*
 * Stores and reads per-user values as entries in the "CONTENT" section of the INI file named by
 * sFN, through SHIINIFile. Setters load the file, set the entry and return the result of save.
 * When FileChangedException is thrown, they start over with a fresh load. Getters return the
 * default, or false, for an empty key or file name.
 */
package com.seldetia.solrbrowser.util.impl;

import com.seldetia.solrbrowser.util.impl.exception.FileChangedException;

public class SHIUserModUtil {

    private SHIUserModUtil() {
    }

    /**
     * Returns false for an empty key or file name. Otherwise it returns what save reports.
     */
    public static boolean setUserString(String sFN, String sKey, String sVal) {

        if (StringUtil.isNullOrEmpty(sKey)) {
            return false;
        }
        if (StringUtil.isNullOrEmpty(sFN)) {
            return false;
        }

        try {
            SHIINIFile file = new SHIINIFile(sFN);
            file.setStringProperty("CONTENT", sKey, sVal, "");
            return file.save();
        } catch (FileChangedException e){
            // Each retry reloads the file, and there is no limit on retries, so recursion goes on
            // for as long as FileChangedException keeps being thrown.
            return setUserString(sFN, sKey, sVal);
        }

    }

    public static boolean setUserBool(String sFN, String sKey, boolean bVal) {

        if (StringUtil.isNullOrEmpty(sKey)) {
            return false;
        }
        if (StringUtil.isNullOrEmpty(sFN)) {
            return false;
        }

        try {
            SHIINIFile file = new SHIINIFile(sFN);
            file.setBooleanProperty("CONTENT", sKey, bVal, "");
            return file.save();
        } catch (FileChangedException e){
            return setUserBool(sFN, sKey, bVal);
        }

    }

    /**
     * A null or empty default becomes "", and a stored empty value also yields the default.
     */
    public static String getUserString(String sFN, String sKey, String sDef) {

        if (StringUtil.isNullOrEmpty(sDef)) {
            sDef = "";
        }

        if (StringUtil.isNullOrEmpty(sKey)) {
            return sDef;
        }
        if (StringUtil.isNullOrEmpty(sFN)) {
            return sDef;
        }

        SHIINIFile file = new SHIINIFile(sFN);
        String sRet = file.getStringProperty("CONTENT", sKey);

        if (StringUtil.isNullOrEmpty(sRet)) {
            return sDef;
        }

        return sRet;
    }

    public static boolean getUserBool(String sFN, String sKey) {

        if (StringUtil.isNullOrEmpty(sKey)) {
            return false;
        }
        if (StringUtil.isNullOrEmpty(sFN)) {
            return false;
        }

        SHIINIFile file = new SHIINIFile(sFN);
        return file.getBoolean("CONTENT", sKey);
    }
}
