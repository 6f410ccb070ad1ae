package com.melbevan.fdt.runtime.dataAcquisition.core.data;

/**
 * A signal the data acquisition reads: from an ECU over vehicle comms or from a measurement
 * module channel.
 */
public interface Signal extends Comparable<Signal> {

    /** @return whether the values come over vehicle comms or from a measurement probe */
    SignalType getType();

}
