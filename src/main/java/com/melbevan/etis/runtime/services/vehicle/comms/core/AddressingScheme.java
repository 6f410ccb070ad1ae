package com.melbevan.etis.runtime.services.vehicle.comms.core;

/**
 * How a request reaches the ECUs: to one ECU at its physical address, or to all at the
 * functional address.
 */
public enum AddressingScheme {
    PHYSICAL,
    FUNCTIONAL
}
