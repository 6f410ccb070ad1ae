package com.melbevan.fdt.hmi.tools.common;

/**
 * How the CFR's recording memory is split: a number of captures of a duration each. eCFR is the
 * single capture of the remote CFR.
 */
public enum CFRCaptureDuration {
    EIGHT_TIMES_TWENTY_FIVE(8, 25),
    FOUR_TIMES_FIFTY(4, 50),
    TWO_TIMES_ONE_HUNDRED(2, 100),
    ONE_TIMES_TWO_HUNDRED(1, 200),
    eCFR(1, 30);

    private final int captures;
    private final int duration;

    CFRCaptureDuration(final int captures, final int duration) {
        this.captures = captures;
        this.duration = duration;
    }

    /** @return the duration of one capture in seconds */
    public int getDuration() {
        return duration;
    }

    /** @return the choice as the settings popup shows it, such as "8 x 25 s" */
    public String getLabel() {
        return captures + " x " + duration + " s";
    }
}
