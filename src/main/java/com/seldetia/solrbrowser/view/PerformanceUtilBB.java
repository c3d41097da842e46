package com.seldetia.solrbrowser.view;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.configuration.PropertieEntry;
import com.seldetia.solrbrowser.configuration.util.entry.ConfigEntry;
import com.seldetia.solrbrowser.control.Controller;

import java.text.MessageFormat;
import java.util.concurrent.TimeUnit;

/**
 * 
 * Offers methods to measure elapsed time.
 * 
 */
public class PerformanceUtilBB extends Controller {

    // Logger for the class
    private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(PerformanceUtilBB.class);

    /**
     * 
     * Starts a time measure in the config logger for the given name.
     * 
     * @param name
     *        the name to measure the elapsed time in the internal logging framework of shi.
     */
    public void startTimeMeasure(String name) {
        // The property is unboxed directly, so a null value would throw a NullPointerException.
        boolean isPerformanceLoggingEnabled = (Boolean) getProperty((ConfigEntry) PropertieEntry.PERFORMANCE_LOGGING_ENABLED);
        if (isPerformanceLoggingEnabled) {
            LOGGER.startMultiTimeMeasure(name);
        }
    }

    /**
     * 
     * Stops a time measure in the config logger for the given name and returns a script snippet that logs the elapsed
     * time to the browser console.
     * 
     * @param name
     *        the name to measure the elapsed time in the default logging framework of the system.
     * @param timeUnit
     *        Define the time unit in String. For the exact strings take a look in the {@link TimeUnit} javadoc.
     * @return a script snippet with the log message, or an empty string if performance logging is disabled.
     */
    public String endTimeMeasure(String name, String timeUnit) {
        boolean isPerformanceLoggingEnabled = (Boolean) getProperty((ConfigEntry) PropertieEntry.PERFORMANCE_LOGGING_ENABLED);
        if (!isPerformanceLoggingEnabled) {
            return "";
        }

        // timeUnit must name a TimeUnit constant regardless of case, e.g. "milliseconds";
        // otherwise valueOf throws. The measured nanoseconds are converted to that unit and the
        // unit text is printed as passed in.
        TimeUnit targetTimeUnit = TimeUnit.valueOf(timeUnit.toUpperCase());
        return MessageFormat.format("<script>console.log(\"{0} took {1}{2}.\");</script>", name,
                targetTimeUnit.convert(LOGGER.stopMultiTimeMeasure(name), TimeUnit.NANOSECONDS), timeUnit);
    }

}
