package com.melbevan.fdt.runtime.dataAcquisition.core.data;

/**
 * Where the values of a signal come from: a module over vehicle comms, or a measurement module
 * probe.
 */
public enum SignalType {
    COMMS,
    MEASUREMENT
}
