package com.seldetia.logger.util;

/**
 * The Class MemoryUtil.
 */
public class MemoryUtil {
    /**
     * Instantiates a new memory util.
     */
    private MemoryUtil() {
    }

    /**
     * Returns the total amount of memory in the Java virtual machine. The value returned by this method may vary over time, depending on the host environment.<br>
     * <br>
     * Note that the amount of memory required to hold an object of any given type may be implementation-dependent.
     * 
     * @return the total amount of memory currently available for current and future objects, measured in bytes.
     */
    public static long getTotalMemory() {
        return Runtime.getRuntime().totalMemory();
    }

    /**
     * Returns the amount of free memory in the Java Virtual Machine. Calling the <code>gc</code> method may result in increasing the value returned by <code>freeMemory.</code>
     * 
     * @return an approximation to the total amount of memory currently available for future allocated objects, measured in bytes.
     */
    public static long getFreeMemory() {
        return Runtime.getRuntime().freeMemory();
    }

    /**
     * Returns the amount of used memory in the Java Virtual Machine.
     * 
     * @return an approximation to the total amount of memory currently being used, measured in bytes.
     */
    public static long getUsedMemory() {
        final long memory = Runtime.getRuntime().totalMemory();
        final long freeMemory = Runtime.getRuntime().freeMemory();
        return memory - freeMemory;
    }

    /**
     * Transforms the value of the memory consumption to more readable form.<br>
     * The bytes are divided by 1000 for KB or by 1000000 for MB and cut to 2 decimal places.
     * 
     * @see java.lang.Runtime#freeMemory(), java.lang.Runtime#totalMemory()
     * @param consumption value of the memory
     * @param unit MB or KB (default KB)
     * @return the consumption
     */
    public static String getConsumption(final long consumption, final String unit) {
        float divisor = (float) 1000;
        String givenUnit;
        // A null unit, and any unit other than "mb" in any case, is shown as KB.
        if (unit == null)
            givenUnit = "KB";
        else if (unit.trim().toLowerCase().equals("mb")) {
            divisor = (float) 1000000;
            givenUnit = "MB";
        }
        else {
            divisor = (float) 1000;
            givenUnit = "KB";
        }
        boolean isOnlyZero = true;
        final float consum = consumption;
        // The value is converted to float, so large byte counts lose precision. Also,
        // String.valueOf can give scientific notation like "1.0E-4", which the trimming does not
        // handle.
        final float value = consum / divisor;
        String erg = String.valueOf(value);
        erg = LoggerUtil.trim2placesAfterComma(erg);
        // drop the sign of a negative zero like "-0.00"
        if (erg.contains("-")) {
            for (int i = 0; i < erg.length(); i++) {
                if (erg.charAt(i) == '0' || erg.charAt(i) == '.' || erg.charAt(i) == '-')
                    continue;
                else {
                    isOnlyZero = false;
                    break;
                }
            }
            if (isOnlyZero)
                erg = erg.replace("-", "");
        }
        return erg + " ".concat(givenUnit.trim().toUpperCase());
    }
}
