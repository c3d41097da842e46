package com.seldetia.logger.util;

/**
 * The Class PerformanceUtil used for Performance relevant calculation.
 */
public class PerformanceUtil {
    
    /**
     * Instantiates a new performance util.
     */
    private PerformanceUtil() {
        // class not instantiateable
    }
    
    /**
     * Gets the time in proper form.
     * <br>
     * e.g.: 251653350 => 251.65 ms
     * <br>
     *
     * @param executionTime the execution time are the <b>nanoseconds</b>
     * @return the time in proper form
     */
    public static String getTimeInProperForm(final long executionTime) {
        final String exeTime = String.valueOf(executionTime);
        final int length = exeTime.length();
        // More than 9 digits means seconds: 2,500,000,000 ns gives "2.50 sec". The check uses the
        // length of the string, so for a negative input the "-" counts as a digit.
        if (length > 9) {
            final int i = exeTime.length() - 9;
            String erg = LoggerUtil.insertString(exeTime, ".", i);
            erg = LoggerUtil.trim2placesAfterComma(erg);
            return erg + " sec";
        }
        else if (length > 6) {
            final int i = exeTime.length() - 6;
            String erg = LoggerUtil.insertString(exeTime, ".", i);
            erg = LoggerUtil.trim2placesAfterComma(erg);
            return erg + " ms";
        }
        else if (length > 3) {
            final int i = exeTime.length() - 3;
            String erg = LoggerUtil.insertString(exeTime, ".", i);
            erg = LoggerUtil.trim2placesAfterComma(erg);
            return erg + " \u00b5s";
        }
        else {
            // Values below 1000 stay in nanoseconds with ".00" added: 512 gives "512.00 ns".
            String erg = LoggerUtil.trim2placesAfterComma(exeTime);
            return erg + " ns";
        }
    }
}
