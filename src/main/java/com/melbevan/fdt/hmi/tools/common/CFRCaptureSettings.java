/*
 * Holds a capture duration choice and a pre-trigger value. Its equals, hashCode and compareTo
 * agree with each other, so instances behave consistently as keys in both hash and sorted
 * collections.
 */
package com.melbevan.fdt.hmi.tools.common;

import java.util.Objects;

/**
 * Container class to store capture parameters.
 */
public class CFRCaptureSettings implements Comparable<CFRCaptureSettings> {

    public static final CFRCaptureDuration DEFAULT_CAPTURE_DURATION = CFRCaptureDuration.EIGHT_TIMES_TWENTY_FIVE;
    public static final double DEFAULT_PRE_TRIGGER = 15.0;

    private CFRCaptureDuration duration;
    private double preTriggerDuration;

    public CFRCaptureSettings() {
        duration = DEFAULT_CAPTURE_DURATION;
        preTriggerDuration = DEFAULT_PRE_TRIGGER;
    }

    /**
     * The pre-trigger field is a double, but this constructor takes an int, which is widened on
     * assignment.
     */
    public CFRCaptureSettings(CFRCaptureDuration duration, int pretriggerduration) {
        this.duration = duration;
        this.preTriggerDuration = pretriggerduration;
    }

    public CFRCaptureDuration getDuration() {
        return duration;
    }

    public void setDuration(CFRCaptureDuration duration) {
        this.duration = duration;
    }

    public double getPreTriggerDuration() {
        return preTriggerDuration;
    }

    public void setPreTriggerDuration(double preTriggerDuration) {
        this.preTriggerDuration = preTriggerDuration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CFRCaptureSettings that = (CFRCaptureSettings) o;
        // Objects.equals boxes the doubles, so the comparison follows Double.equals rather than
        // ==: NaN equals NaN, and 0.0 differs from -0.0.
        return Objects.equals(this.duration, that.duration) &&
                Objects.equals(this.preTriggerDuration, that.preTriggerDuration);
    }

    @Override
    public int hashCode() {

        // Hashes the same two fields equals compares, so equal settings always get equal hashes.
        return Objects.hash(duration, preTriggerDuration);
    }

    @Override
    public String toString() {
        return "CFRCaptureSettings{" +
                "duration=" + duration + ", preTriggerDuration='" + preTriggerDuration + '\'' +
                '}';
    }

    /**
     * Orders by duration, then by pre-trigger duration as Double.compare does, matching equals.
     */
    @Override
    public int compareTo(CFRCaptureSettings o) {
        if (equals(o)) {
            return 0;
        }
        // Duration order comes from CFRCaptureDuration's own compareTo and decides first; the
        // pre-trigger value only breaks ties.
        int byDuration = duration.compareTo(o.duration);
        if (byDuration != 0) {
            return byDuration;
        }
        return Double.compare(preTriggerDuration, o.preTriggerDuration);
    }
}
