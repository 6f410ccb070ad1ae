package com.melbevan.etis.vehicle.beans.evis;

/**
 * Where a DTC was read from: continuous memory, confirmed (historical), OBD pending (mode 2),
 * permanent, on-demand self test.
 */
public enum DTCType {
    CMDTC,
    HISTORICAL,
    MODE2,
    ON_DEMAND,
    PERM,
    SELFTEST
}
