/*
 * Picks the timestamp converter for comms data: a mixed converter when VMM signals are present,
 * otherwise a PID-only one.
 */
package com.melbevan.fdt.hmi.tools.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommsTimeStampConverterFactory {
    private static final Logger LOG = LoggerFactory.getLogger(CommsTimeStampConverterFactory.class);

    public static CommsTimestampConverter getTimestampConverter(boolean hasVmmSignals) {
        // Both branches assign a new instance, so every call returns a fresh converter and never
        // null.
        CommsTimestampConverter timestampConverter = null;

        LOG.info("has VMM Signals : " + hasVmmSignals);

        if (hasVmmSignals) {
            // mixed conversion needed
            timestampConverter = new MixedCommsTimeStampConverter();
        } else {
            // otherwise just use a simple helper
            timestampConverter = new PIDOnlyCommsTimeStampConverter();
        }

        return timestampConverter;
    }
}
