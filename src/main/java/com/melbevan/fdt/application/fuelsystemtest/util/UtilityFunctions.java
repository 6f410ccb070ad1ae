package com.melbevan.fdt.application.fuelsystemtest.util;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides some common functions to be used by other classes.
 */

public class UtilityFunctions {

    private static final Logger LOG = LoggerFactory.getLogger(UtilityFunctions.class);

    /**
     * This function will be used to delay/wait program execution for given number of seconds.
     *
     * @param delayTime time of delay in seconds.
     */
    public static void delaySeconds(long delayTime) {
        try {
            // A zero or negative delay returns at once.
            TimeUnit.SECONDS.sleep(delayTime);
        } catch (InterruptedException e) {
            // Catching the exception clears the interrupt flag; setting it again lets callers see
            // the interruption, since the wait ends early without throwing.
            Thread.currentThread().interrupt();
            LOG.error("InterruptedException :", e);
        }
    }

    /**
     * This function will be used to delay/wait program execution for given milliseconds.
     *
     * @param delayTime time of delay in milliseconds.
     */
    public static void delayMilliSeconds(long delayTime) {
        try {
            TimeUnit.MILLISECONDS.sleep(delayTime);
        } catch (InterruptedException e) {
            // As in delaySeconds, an interrupt only cuts the wait short.
            Thread.currentThread().interrupt();
            LOG.error("InterruptedException :", e);
        }
    }

}
