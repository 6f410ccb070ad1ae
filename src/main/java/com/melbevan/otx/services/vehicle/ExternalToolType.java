package com.melbevan.otx.services.vehicle;

/**
 * The other diagnostic programs vehicle identification can hand a vehicle on to.
 */
public enum ExternalToolType {
    IDS,
    FJDS
}
