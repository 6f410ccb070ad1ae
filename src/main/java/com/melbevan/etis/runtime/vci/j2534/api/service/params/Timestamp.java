package com.melbevan.etis.runtime.vci.j2534.api.service.params;

/**
 * The time a pass-thru message was received, in microseconds.
 */
public class Timestamp {

    private final long value;

    public Timestamp(final long value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return Long.toString(value);
    }
}
