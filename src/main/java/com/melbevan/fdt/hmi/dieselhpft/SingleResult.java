/*
 * Six int values, three for the build-up and three for the drop-down, with plain getters, setters
 * and a one-line text form.
 */
package com.melbevan.fdt.hmi.dieselhpft;

/**
 * One phase of the diesel high-pressure fuel test: the measured build-up time and drop-down time
 * (ms) with their limits.
 */
public class SingleResult {

    /**
     * All six fields default to 0 until set, so an unset limit or time reads the same as a real 0.
     */
    private int min;
    private int max;
    private int timestamp;
    private int dropMin;
    private int dropMax;
    private int dropTimestamp;

    public int getMin() {
        return min;
    }

    public void setMin(final int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(final int max) {
        this.max = max;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(final int timestamp) {
        this.timestamp = timestamp;
    }

    public int getDropMin() {
        return dropMin;
    }

    public void setDropMin(final int dropMin) {
        this.dropMin = dropMin;
    }

    public int getDropMax() {
        return dropMax;
    }

    public void setDropMax(final int dropMax) {
        this.dropMax = dropMax;
    }

    public int getDropTimestamp() {
        return dropTimestamp;
    }

    public void setDropTimestamp(final int dropTimestamp) {
        this.dropTimestamp = dropTimestamp;
    }

    @Override
    public String toString() {
        // Build-up comes first, then drop-down; min 100, max 200, timestamp 150, dropMin 50,
        // dropMax 80, dropTimestamp 60 gives "[100-200: 150, drop 50-80: 60]".
        return "[" + min + "-" + max + ": " + timestamp + ", drop " + dropMin + "-" + dropMax + ": " + dropTimestamp + "]";
    }
}
