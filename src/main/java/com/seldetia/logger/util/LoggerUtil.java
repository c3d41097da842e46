package com.seldetia.logger.util;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The Class LoggerUtil used for general log calculations.
 */
public class LoggerUtil {
    
    /** The json mapper om. */
    private static ObjectMapper jsonMapper = null;
    
    /**
     * Instantiates a new logger util.
     */
    private LoggerUtil() {
        // class not instantiateable
    }
    
    /**
     * Prints the ident for the given level.
     *
     * @param callDepth the ident level
     * @return the string
     */
    public static String printIdent(final int callDepth) {
        // Each level adds two spaces; a depth of zero or less gives the empty string.
        String ident = "";
        for (int i = 0; i < callDepth; i++) {
            ident = ident + "  ";
        }
        return ident;
    }
    
    /**
     * Insert string at the position.
     *
     * @param aString the string
     * @param insert the string for insert
     * @param atPosition the <b>representative number</b> for the position where to insert the string
     * @return the string
     */
    public static String insertString(final String aString, final String insert, final int atPosition) {
        if (aString != null) {
            if (atPosition <= aString.length()) {
                String prefix = "";
                String suffux = "";
                // take care that no negative values break the appropiate formating
                if (aString.startsWith("-")) {
                    prefix = aString.substring(0, atPosition + 1);
                    suffux = aString.substring(atPosition + 1, aString.length());
                }
                else {
                    prefix = aString.substring(0, atPosition);
                    suffux = aString.substring(atPosition, aString.length());
                }
                return prefix.concat(insert.concat(suffux));
            }
            // A position past the end returns null. A negative position makes substring throw.
            return null;
        }
        return null;
    }
    
    /**
     * Trim2places after comma a string.
     *
     * @param aString the string
     * @return the strings are all corrected after comma decimal (e.g: 34.1 => 34.10)
     */
    public static String trim2placesAfterComma(final String aString) {
        if (aString != null && aString.contains(".")) {
            final int placesAfterComma = aString.substring(aString.indexOf(".") + 1,
                    aString.length()).length();
            if (placesAfterComma >= 2)
                return aString.substring(0, aString.indexOf(".") + 3);
            else if (placesAfterComma == 1)
                return aString.substring(0, aString.indexOf(".") + 2) + "0";
            else if (placesAfterComma == 0)
                return aString.substring(0, aString.indexOf(".") + 1) + "00";
        }
        else {
            if (aString != null)
                return aString.concat(".00");
        }
        return aString;
    }
    
    /**
     * To JSON.
     *
     * @param <T> the generic type
     * @param object the object which shall be parsed to json
     * @return the JSON as string
     */
    public static <T> String toJSON(final T object) {
        if (object == null)
            return null;
        // The null check outside the lock is not synchronized; initJSON checks again, so only one
        // mapper is created.
        if (jsonMapper == null) {
            initJSON();
        }
        return jsonMapper.valueToTree(object).toString();
    }
    
    /**
     * Inits the json as singleton.
     */
    private static synchronized void initJSON() {
        if (jsonMapper != null)
            return;
        jsonMapper = new ObjectMapper();
    }
}
