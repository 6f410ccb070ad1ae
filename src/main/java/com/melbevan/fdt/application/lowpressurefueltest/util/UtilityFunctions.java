package com.melbevan.fdt.application.lowpressurefueltest.util;

/**
 * Provides Utility functionalities required by Leak down test.
 *
 */

public class UtilityFunctions
{
    /**
     * Delay the LeakdownTest for delayTime seconds.
     *
     * @param delayTime delay time in seconds
     */
    public static void delaySeconds(long delayTime)
    {
        // Busy-waits on the wall clock and holds the calling thread for the whole delay. Zero or a
        // negative value returns at once, and 2 seconds waits 2000 ms.
        long startTime = System.currentTimeMillis();
        long msDelayTime = delayTime * 1000;
        long timeDiff = System.currentTimeMillis() - startTime;
        while (timeDiff < msDelayTime)
        {
            // busy-wait until the elapsed time since the start
            // reaches the requested delay time
            timeDiff = System.currentTimeMillis() - startTime;
        }
    }

    /**
     * Delay the LeakdownTest for delayTime milli seconds.
     *
     * @param delayTime delay time in ms
     */
    public static void delayMilliSeconds(long delayTime)
    {
        // The same busy-wait in milliseconds. Zero or a negative value returns immediately.
        long startTime = System.currentTimeMillis();
        long timeDiff = System.currentTimeMillis() - startTime;
        while (timeDiff < delayTime)
        {
            // busy-wait until the elapsed time since the start
            // reaches the requested delay time
            timeDiff = System.currentTimeMillis() - startTime;
        }
    }
}
