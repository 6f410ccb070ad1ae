package com.melbevan.fdt.application.core.dtc;

/**
 * How a self test clears DTCs: clear only, or clear and run all tests or the continuous-memory
 * DTC tests again.
 */
public enum DTCClearType {
    ClearDTCs,
    ClearAndRerunAll,
    ClearAndRerunCMDTCs
}
