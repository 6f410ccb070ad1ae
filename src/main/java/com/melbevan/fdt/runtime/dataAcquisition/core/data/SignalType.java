package com.melbevan.fdt.runtime.dataAcquisition.core.data;

/**
 * Where the values of a signal come from: a module over vehicle comms (alone or packed in a
 * packet), or a measurement module probe.
 */
public enum SignalType {
    COMMS,
    MEASUREMENT,
    PACKET
}
