/*
 * Static double conversions between seconds, microseconds and picoseconds, each multiplying or
 * dividing by one million; the private constructor prevents instances.
 */
package com.melbevan.fdt.hmi.core.time;

public class TimeConverter {

    public static final double SECONDS_TO_MICROSECONDS_FACTOR = 1E6;
    public static final double MICROSECONDS_TO_PICOSECONDS_FACTOR = 1E6;

    private TimeConverter() {

    }

    public static double secondsToMicroSeconds(double seconds) {
        return seconds * SECONDS_TO_MICROSECONDS_FACTOR;
    }

    /**
     * Divides by one million, so 1500 microseconds gives 0.0015 seconds.
     */
    public static double microSecondsToSeconds(double microSeconds) {
        return microSeconds / SECONDS_TO_MICROSECONDS_FACTOR;
    }

    /**
     * Multiplies, so 2.5 microseconds gives 2,500,000 picoseconds.
     */
    public static double microSecondsToSecondsPicoSeconds(double microSeconds) {
        return microSeconds * MICROSECONDS_TO_PICOSECONDS_FACTOR;

    }

    public static double picoSecondsToMicroSeconds(double picoSeconds) {
        return picoSeconds / MICROSECONDS_TO_PICOSECONDS_FACTOR;

    }
}
