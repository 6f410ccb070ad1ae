/*
 * Holds a playback duration and a pre-trigger duration as ints, defaulting to 15 and 9, with
 * value-based equals and hashCode so two settings with the same numbers are interchangeable.
 */
package com.melbevan.fdt.hmi.tools.common;

import java.util.Objects;

/**
 * Container class to store capture parameters.
 */
public class CaptureSettings {

    /**
     * These bounds are doubles and this class does not apply them; the constructors and setters
     * store any int they are given.
     */
    public static final double MIN_CAPTURE_DURATION = 8.0;
    public static final double MAX_CAPTURE_DURATION = 120.0;
    public static final int DEFAULT_CAPTURE_DURATION = 15;
    public static final int DEFAULT_PRE_TRIGGER = 9;

    private int playBackDuration;
    private int preTriggerDuration;

    public CaptureSettings() {
        playBackDuration = DEFAULT_CAPTURE_DURATION;
        preTriggerDuration = DEFAULT_PRE_TRIGGER;
    }

    public CaptureSettings(int playbackduration, int pretriggerduration) {
        this.playBackDuration = playbackduration;
        this.preTriggerDuration = pretriggerduration;

    }

    public int getPlayBackDuration() {
        return playBackDuration;
    }

    public void setPlayBackDuration(int playback) {
        this.playBackDuration = playback;
    }

    public int getPreTriggerDuration() {
        return preTriggerDuration;
    }

    public void setPreTriggerDuration(int preTrigger) {
        this.preTriggerDuration = preTrigger;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CaptureSettings that = (CaptureSettings) o;
        // Both fields must match. Objects.equals on boxed ints gives the same result as == here.
        return Objects.equals(this.playBackDuration, that.playBackDuration) &&
                Objects.equals(this.preTriggerDuration, that.preTriggerDuration);
    }

    @Override
    public int hashCode() {

        return Objects.hash(playBackDuration, preTriggerDuration);
    }

    @Override
    public String toString() {
        // A default instance prints as CaptureSettings{playBackDuration=15,
        // preTriggerDuration='9'}, with the pre-trigger value in single quotes.
        return "CaptureSettings{" +
                "playBackDuration=" + playBackDuration + ", preTriggerDuration='" + preTriggerDuration + '\'' +
                '}';
    }
}
